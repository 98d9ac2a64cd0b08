/*
 * Holds a channel's profile and operating-hours data and exposes it through getters that turn
 * missing values into defaults. A null name reads as an empty string and null flags read as false,
 * while other fields pass through as stored. Two getters derive values. The reply-block duration
 * is parsed from its string form only when blocking is switched on. The working-time text joins
 * one line per time range and appends the time zone.
 */
package com.dordavel.channel.plugin.android.model.rest;

import android.text.TextUtils;

import com.dordavel.channel.plugin.android.model.entity.Entity;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.util.DurationUtils;

import stream.Stream;

import operator.MappingIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Channel implements Entity, ProfileEntity {
    public final static String CLASSNAME = "channel";

    // expected response delay
    public final static String EXPECTED_RESPONSE_DELAY_INSTANT = "instant";
    public final static String EXPECTED_RESPONSE_DELAY_NORMAL = "normal";
    public final static String EXPECTED_RESPONSE_DELAY_DELAYED = "delayed";


    public final static String PLAN_PRO = "pro";

    private String id;
    private String name;
    /**
     * Switch for blockReplyingAfterClosedTime; the stored duration is ignored unless this is true.
     */
    private Boolean blockReplyingAfterClosed;
    private String blockReplyingAfterClosedTime;
    private String avatarUrl;
    private Boolean inOperation;
    private Long nextOperatingAt;
    private Boolean operationTimeScheduling;
    private List<TimeRange> operationTimeRanges;
    private String awayOption;
    private String description;
    private String expectedResponseDelay;
    private String homepageUrl;
    private Boolean whiteLabelFeature;
    private String defaultPluginId;
    private String timeZone;

    private String domain;
    private String phoneNumber;


    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean getInOperation() {
        return inOperation != null ? inOperation : false;
    }

    public Long getNextOperatingAt() {
        return nextOperatingAt;
    }

    public String getAwayOption() {
        return awayOption;
    }

    public Long getBlockReplyingAfterClosedTime() {
        // Returns null unless the flag is true and a duration string exists; any exception from
        // DurationUtils.parse also gives null, so callers see an unparseable value the same as no
        // block.
        if (blockReplyingAfterClosed != null && blockReplyingAfterClosed && blockReplyingAfterClosedTime != null) {
            try {
                return DurationUtils.parse(blockReplyingAfterClosedTime);
            } catch (Exception ignored) {
                return null;
            }
        }

        return null;
    }

    public String getDefaultPluginId() {
        return defaultPluginId;
    }

    public String getDescription() {
        return description;
    }

    public String getExpectedResponseDelay() {
        return expectedResponseDelay;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }


    public String getDomain() {
        return domain;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isWhiteLabelFeature() {
        return whiteLabelFeature == null ? false : whiteLabelFeature;
    }

    public String getWorkingTimeText() {
        // Null unless scheduling is switched on and ranges are present; an empty range list still
        // passes and yields text that starts with two newlines before the time zone line.
        if (operationTimeScheduling == null || !operationTimeScheduling || this.operationTimeRanges == null) return null;
        // one text line per operation time range
        Stream<TimeRange> stream = Stream.of(this.operationTimeRanges);
        Iterator<String> iterator = new MappingIterator<>(stream.iterator, TimeRange::toText);
        List<String> ranges = new ArrayList<>();
        while (iterator.hasNext()) {
            ranges.add(iterator.next());
        }
        // Example: ranges that render as A and B with time zone UTC give A\nB\n\nTimezone: UTC.
        return String.format("%s\n\nTimezone: %s", TextUtils.join("\n", ranges), timeZone);
    }

}
