// Stand-in for Udesk's web-chat activity: a plain screen naming whom the chat is for and its welcome URL; no web page is loaded.
package cn.udesk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UdeskWebViewUrlAcivity extends Activity {
    public static final String EXTRA_WELCOME_URL = "welcome_url";
    public static final String EXTRA_SDK_TOKEN = "sdk_token";
    public static final String EXTRA_DOMAIN = "udesk_domain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Customer service");
        title.setTextSize(18);
        root.addView(title);

        // Whom the chat is for: nick name and phone from the user info, else the token.
        String nick = intent.getStringExtra("nick_name");
        String phone = intent.getStringExtra("cellphone");
        String token = intent.getStringExtra(EXTRA_SDK_TOKEN);
        String user = TextUtils.isEmpty(nick) ? token : nick + (TextUtils.isEmpty(phone) ? "" : " (" + phone + ")");
        TextView userText = new TextView(this);
        userText.setText("Chat for: " + (TextUtils.isEmpty(user) ? "guest" : user));
        root.addView(userText);

        String url = intent.getStringExtra(EXTRA_WELCOME_URL);
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra(EXTRA_DOMAIN);
        }
        TextView urlText = new TextView(this);
        urlText.setText("Welcome URL: " + (url == null ? "" : url));
        root.addView(urlText);
        setContentView(root);
    }
}
