/*
 * Turns the user chat store into a sorted list of chat items and related counts for list screens.
 * buildChatList joins each session with its user chat and latest message by chat id, picks a
 * profile to show as host, sorts newest first and applies an optional limit. It reports the chats,
 * how many were cut off and the alert count left on those. Other binders forward the fetch state
 * unchanged or resolve the host of a single chat.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.activity.common.userchat.model.ChatItem;
import com.dordavel.channel.plugin.android.activity.common.userchat.model.UserChatItem;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.BotStore;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.store.binder.Binder1;
import com.dordavel.channel.plugin.android.store.binder.Binder3;
import com.dordavel.channel.plugin.android.store.binder.Binder7;

import stream.Collector;

import function.Listener;

import app.listener.ArrayListIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import callback.TripleConsumer;

import callback.Function;

public class ChatsSelector {
    private static void buildChatList(int limit, TripleConsumer<List<ChatItem>, Integer, Integer> consumer, Map<String, UserChat> userChatMap, Map<String, Session> sessionMap, Map<String, Message> messageMap, Map<String, Manager> managerMap, Map<String, Bot> botMap, String defaultBotId, User user) {
        List<UserChatItem> index = new ArrayList<>();

        // Sessions drive the loop: a session whose chat id has no user chat is skipped, while a
        // missing message is allowed and stays null.
        for (Session session : sessionMap.values()) {
            Message message = messageMap.get(session.getChatId());
            UserChat userChat = userChatMap.get(session.getChatId());

            if (userChat == null) continue;

            // Host falls back in order: the assigned manager, then the bot that sent the message
            // when its person type is bot, then the default bot, and null if none is found.
            ProfileEntity host = userChat.getAssigneeId() != null ? managerMap.get(userChat.getAssigneeId()) : null;

            if (host == null && message != null && "bot".equals(message.getPersonType())) {
                if (message.getPersonId() != null) {
                    host = botMap.get(message.getPersonId());
                }
            }

            if (host == null && defaultBotId != null) {
                host = botMap.get(defaultBotId);
            }

            index.add(new UserChatItem(userChat, message, session, host));
        }

        // sort with the most recently updated chat first and collect into a list
        Collections.sort(index, (lhs, rhs) -> compareByUpdatedAt((ChatItem) lhs, (ChatItem) rhs));
        ArrayListIterator sortedIterator = new ArrayListIterator(index);
        // The collector is driven by hand: supplier creates the container, accumulator adds each
        // sorted item, and a null finisher means the container itself is the result.
        Collector.CollectorImpl collector = (Collector.CollectorImpl) Collector.toList();
        Object container = collector.supplier.get();
        while (sortedIterator.hasNext()) {
            collector.accumulator.accept(container, sortedIterator.next());
        }
        Listener finisher = collector.finisher;
        List<ChatItem> chatList = (List<ChatItem>) (finisher != null ? finisher.apply(container) : container);

        // A limit of zero or less means no limit. Example: limit 3, five chats, user alert 10 and
        // visible alerts 2, 1 and 4 give the first three chats, 2 hidden chats and 10 - 7 = 3
        // alerts; the alert result is floored at 0.
        if (limit > 0 && chatList.size() > limit) {
            int alert = user != null ? user.getAlert() : 0;

            for (int i = 0; i < limit; i++) {
                alert -= chatList.get(i).getAlert();
            }

            // subList is a view backed by chatList, not a copy.
            consumer.accept(chatList.subList(0, limit), chatList.size() - limit, Math.max(0, alert));
        } else {
            consumer.accept(chatList, 0, 0);
        }

    }

    /**
     * Compares rhs to lhs so later updatedAt values sort first; rhs.getUpdatedAt() must be
     * non-null since compareTo is called on it.
     */
    private static int compareByUpdatedAt(ChatItem lhs, ChatItem rhs) {
        return rhs.getUpdatedAt().compareTo(lhs.getUpdatedAt());
    }

    public static Binder bindChats(int limit, TripleConsumer<List<ChatItem>, Integer, Integer> consumer) {
        return new Binder7<>(
                UserChatStore.get().userChats,
                UserChatStore.get().sessions,
                UserChatStore.get().messages,
                ManagerStore.get().managers,
                BotStore.get().bots,
                BotStore.get().defaultBotId,
                UserStore.get().user
        ).bind((userChatMap, sessionMap, messageMap, managerMap, botMap, defaultBotId, user) -> ChatsSelector.buildChatList(limit, consumer, userChatMap, sessionMap, messageMap, managerMap, botMap, defaultBotId, user));
    }

    /**
     * Forwards the fetch-state value to the invoker without change.
     */
    public static Binder bindUserChatsFetchState(Function<FetchState> invoker) {
        return new Binder1<>(
                UserChatStore.get().userChatsFetchState
        ).bind(invoker);
    }

    // Binds the host of the user chat: its assigned manager, or else the channel
    public static Binder binderHost(String userChatId, Function<ProfileEntity> invoker) {
        return new Binder3<>(
                UserChatStore.get().userChats,
                ManagerStore.get().managers,
                ChannelStore.get().channelState
        ).bind((userChatMap, managerMap, channel) -> notifyChatHost(userChatId, invoker, userChatMap, managerMap, channel));
    }

    private static void notifyChatHost(String userChatId, Function<ProfileEntity> invoker, Map<String, UserChat> userChatMap, Map<String, Manager> managerMap, Channel channel) {
        // A null id skips the lookup and, like an unknown id, reports the channel.
        UserChat userChat = userChatId != null ? userChatMap.get(userChatId) : null;
        if (userChat == null) {
            invoker.call(channel);
            return;
        }

        Manager manager = userChat.getAssigneeId() != null ? managerMap.get(userChat.getAssigneeId()) : null;

        if (manager != null) {
            invoker.call(manager);
        } else {
            invoker.call(channel);
        }
    }
}
