// Stand-in for the RongCloud IMKit conversation screen: opened by the rong://<package>/conversation/
// links that RongIM fires, it shows the conversation's title, its messages with their senders' names,
// and sends texts into the stand-in client's memory (no IM server here).
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RongIM im = RongIM.getInstance();
        final RongIMClient client = im.getRongIMClient();
        Uri uri = getIntent().getData();
        String type = uri.getLastPathSegment();
        String targetId = uri.getQueryParameter("private".equals(type) ? "targetId" : "targetIds");
        String title = uri.getQueryParameter("title");
        final List<Message> messages = client.messages(type, targetId);

        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        // DoctorDetailActivity and SickDetailActivity pass the id as the title.
        titleView.setText(TextUtils.isEmpty(title) || title.equals(targetId) ? im.userName(targetId) : title);

        final ArrayAdapter<Message> adapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(im.userName(getItem(position).getSenderUserId()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getContent());
                return row;
            }
        };
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(adapter);

        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    // In this stub the message only joins the in-memory list shown on screen,
                    // unlike RongCloud IMKit, which sends it through the RongCloud server to the
                    // target; here nothing reaches the other user and no OnReceiveMessageListener
                    // is ever called.
                    messages.add(new Message(client.userId, text));
                    adapter.notifyDataSetChanged();
                    input.setText("");
                }
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(titleView);
        screen.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(bar);
        setContentView(screen);
    }
}
