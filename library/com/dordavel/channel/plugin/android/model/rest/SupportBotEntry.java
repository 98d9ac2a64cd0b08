/*
 * Wraps one support bot entry. The id and revision come from the nested support bot, and the bot
 * and buttons are returned as stored. The block, text, file, link-button and web-page accessors
 * each delegate to the current step.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Entity;

import java.util.List;

public class SupportBotEntry implements Entity {

    private SupportBot supportBot;
    private Bot bot;
    private Step step;
    private List<SupportBotButton> buttons;

    @Override
    public String getId() {
        return supportBot != null ? supportBot.getId() : null;
    }

    public String getRevision() {
        return supportBot != null ? supportBot.getRevisionId() : null;
    }

    public List<SupportBotButton> getButtons() {
        return buttons;
    }

    public Bot getBot() {
        if (bot != null) return bot;
        return null;
    }

    /**
     * Each step-based accessor returns null when no step is present, so callers must check for
     * null rather than expect an empty list.
     */
    public List<Block> getBlocks() {
        if (step != null) return step.getBlocks();
        return null;
    }

    public String getPlainText() {
        if (step != null) return step.getPlainText();
        return null;
    }

    public List<File> getFiles() {
        if (step != null) return step.getFiles();
        return null;
    }

    public List<Button> getLinkButtons() {
        if (step != null) return step.getLinkButtons();
        return null;
    }

    public WebPage getWebPage() {
        if (step != null) return step.getWebPage();
        return null;
    }
}
