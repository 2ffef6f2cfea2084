package com.selvabex.myheroes;

import static com.selvabex.myheroes.FriendsTest.printed;
import static com.selvabex.myheroes.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvabex.myheroes.base.ApplicationManager;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.gcm.GcmIntentServicePlay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs D6-D8: the chat list, chatting with a friend or the support user, messages arriving. */
public class ChatTest extends AppTestBase {

    private String me, alice;
    private MainActivity main;
    private int delivered;

    @Before
    public void world() throws Exception {
        String pMe = FriendsTest.phone(), pAlice = FriendsTest.phone();
        alice = server.register("dev" + pAlice, "Alice", pAlice, book("Dana", pMe));
        me = logIn("Dana Cohen", pMe, "Alice Green", pAlice);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        delivered = server.pushesTo(me).size();
    }

    @Test
    public void chatMenuListsConversationsNewestFirstAndChatsWithSupport() {
        ListView users = openChatList();
        assertEquals(ApplicationManager.SUPPORT_USER_ID, ((FriendData) users.getItemAtPosition(0)).friendId);
        assertTrue(text(row(users, 0), R.id.txtLastMessage).startsWith("My Heroes support Hi Dana, welcome"));
        assertEquals("Alice Green", ((FriendData) users.getItemAtPosition(1)).friendName);

        users.performItemClick(null, 0, 0);
        View chat = shown("ChatFriend").getView();
        send(chat, "Thanks!");
        assertEquals(R.drawable.icn_support_80, FriendsTest.drawable(chat, R.id.friendAvatar));
        assertEquals(List.of(ApplicationManager.instance().getAllChatMessageByFriendId(ApplicationManager.SUPPORT_USER_ID)
                .get(0).message, "Thanks!"), shownMessages(chat));
        waitFor("the server to get it", () -> server.printed().stream()
                .anyMatch(line -> line.startsWith("chat ") && line.endsWith("from Dana Cohen: Thanks!")));

        chat.findViewById(R.id.backLayout).performClick();
        waitFor("the list to refresh", () -> text(row(users, 0), R.id.txtLastMessage).endsWith("Thanks!"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutCounter).getVisibility());
    }

    @Test
    public void chattingWithAFriendMakesTheConversationOnTheServerAndKeepsMessagesInOrder() {
        openChatList().performItemClick(null, 1, 0);
        View chat = shown("ChatFriend").getView();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutEmpty).getVisibility());
        assertTrue(text(chat, R.id.textChatTitle).contains("Alice Green"));
        waitFor("the conversation", () -> ApplicationManager.instance().getFriendById(alice).conversationId.length() > 0);
        String conversation = ApplicationManager.instance().getFriendById(alice).conversationId;
        assertTrue(printed("conversation " + conversation + " of [\"" + me + "\",\"" + alice + "\"]"));

        send(chat, "Hi Alice");
        send(chat, "Are you free tomorrow?");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutChat).getVisibility());
        assertEquals(List.of("Hi Alice", "Are you free tomorrow?"), shownMessages(chat));
        assertEquals(List.of("Hi Alice", "Are you free tomorrow?"), ApplicationManager.instance()
                .getAllChatMessageByFriendId(alice).stream().map(m -> m.message).collect(Collectors.toList()));
        waitFor("Alice's push", () -> server.pushesTo(alice).stream().anyMatch(p -> p.contains("\"Tag\":\"5\"")
                && p.contains("\"Content\":\"Are you free tomorrow?\"") && p.contains(conversation)));
    }

    @Test
    public void aMessageArrivingWhileTheAppIsOpenRaisesTheBadgeOrShowsInTheOpenChat() throws Exception {
        assertEquals("1", text(main.findViewById(android.R.id.content), R.id.textCounter));
        String conversation = UUID.randomUUID().toString();
        post(alice, "/api/chat/conversation", new JSONObject().put("ConversationId", conversation)
                .put("Participants", new JSONArray().put(alice).put(me)));
        ListView users = openChatList();
        aliceWrites(conversation, "Hello Dana");
        assertEquals("2", text(main.findViewById(android.R.id.content), R.id.textCounter));
        assertEquals(R.drawable.chat_notification, FriendsTest.drawable(main.findViewById(android.R.id.content), R.id.imgCounter));
        assertEquals("Alice Green Hello Dana", text(row(users, 0), R.id.txtLastMessage));

        users.performItemClick(null, 0, 0);
        View chat = shown("ChatFriend").getView();
        assertEquals(List.of("Hello Dana"), shownMessages(chat));
        aliceWrites(conversation, "Still there?");
        assertEquals(List.of("Hello Dana", "Still there?"), shownMessages(chat));
    }

    // ---- helpers

    private ListView openChatList() {
        menuItem(main, 0);
        return (ListView) shown("ChatFrindsList").getView().findViewById(R.id.chatUsersListView);
    }

    private Fragment shown(String tag) {
        waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void send(View chat, String message) {
        ((EditText) chat.findViewById(R.id.chatText)).setText(message);
        chat.findViewById(R.id.buttonSend).performClick();
    }

    private static List<String> shownMessages(View chat) {
        ListView messages = (ListView) chat.findViewById(R.id.listView1);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            out.add(text(row(messages, i), R.id.chatMessageText));
        }
        return out;
    }

    /** Alice's app sends the message; the push the server makes for Dana arrives on her device. */
    private void aliceWrites(String conversation, String content) throws Exception {
        post(alice, "/api/chat/message", new JSONObject().put("ConversationId", conversation)
                .put("MessageId", UUID.randomUUID().toString()).put("Content", content));
        List<String> pushes = server.pushesTo(me);
        for (String push : pushes.subList(delivered, delivered = pushes.size())) {
            main.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", push), null);
            waitFor("the GCM receiver", () -> shadowOf(main.getApplication()).peekNextStartedService() != null);
            Robolectric.buildIntentService(GcmIntentServicePlay.class, shadowOf(main.getApplication()).getNextStartedService())
                    .create().handleIntent();
        }
        waitFor("the message", () -> true);
    }

    private static void post(String userId, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("heroes.server", "http://127.0.0.1:8377") + path)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("UserId", userId);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        c.getInputStream().close();
    }
}
