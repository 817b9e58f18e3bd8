/*
 * Lists phone contacts sorted by display name and sends an SMS invite to the contact the user
 * taps. loadContacts fills the visible rows and the numbers field in step, so a row's position is
 * also the index of its phone number. invite builds an SMS draft from the share title and URL
 * extras and hands it to the system.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请通讯录好友：列出通讯录，点一位联系人即用短信发出 "share_title" 和 "share_url"
 */
public class InviteContactActivity extends BaseActivity {

    /**
     * Parallel to the displayed rows: element i is the phone number for row i.
     */
    private List<String> numbers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_invite_contact);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> rows = loadContacts();
        ListView listView = (ListView) findViewById(R.id.screen_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.screen_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is valid for numbers only because both lists are appended
                // together.
                invite(numbers.get(position));
            }
        });
    }

    private List<String> loadContacts() {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // One row per phone number, so a contact with two numbers appears twice.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            // A null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Rows without a number are skipped in both lists, which keeps them aligned.
                if (number != null) {
                    numbers.add(number);
                    // The row shows the name, two spaces, then the number. Without a name it shows
                    // the number alone.
                    rows.add((name == null ? "" : name + "  ") + number);
                }
            }
        } catch (Exception e) {
            // 没有通讯录权限时列表为空
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the query fails partway
            // through.
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    private void invite(String number) {
        String title = getIntent().getStringExtra("share_title");
        String url = getIntent().getStringExtra("share_url");
        // The smsto: URI opens an SMS composer addressed to the number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // The body is "title url", and either part becomes empty if its extra is missing.
        intent.putExtra("sms_body", (title == null ? "" : title + " ") + (url == null ? "" : url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
