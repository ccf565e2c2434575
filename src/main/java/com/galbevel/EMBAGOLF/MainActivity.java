/*
 * Hosts the main screen. Five tab fragments share one container and are switched by showing one
 * and hiding the rest. A hidden list acts as a side menu that opens other screens. onCreate builds
 * everything once, and selectTab is the one path for switching tabs that also starts the chosen
 * tab's data load. keepChatAccount runs on creation and again when the activity receives a new
 * intent: for a logged-in member it copies the stored chat credentials into the login config and
 * restarts the chat services.
 */
package com.galbevel.EMBAGOLF;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbevel.EMBAGOLF.Adapter_list.Adapter_MenuProduct;
import com.galbevel.EMBAGOLF.Adapter_list.gv01Adapter;
import com.galbevel.EMBAGOLF.Chat.Activity_GroupChat;
import com.galbevel.EMBAGOLF.Chat.model.LoginConfig;
import com.galbevel.EMBAGOLF.CheckIn.Fragment_CheckIn;
import com.galbevel.EMBAGOLF.DinnerPhotot.Fragment_Dinner_Photo;
import com.galbevel.EMBAGOLF.Elements.SkindElements;
import com.galbevel.EMBAGOLF.Elements.SubMembeElements;
import com.galbevel.EMBAGOLF.Home.Fragment_Home;
import com.galbevel.EMBAGOLF.Login.Activity_Login;
import com.galbevel.EMBAGOLF.Member.Fragment_Member;
import com.galbevel.EMBAGOLF.Ranking.Fragment_Ranking;
import com.galbevel.EMBAGOLF.Route.Activity_Court;
import com.galbevel.EMBAGOLF.Route.Activity_Restaurant;
import com.galbevel.EMBAGOLF.Sponsor.Activity_Sponsor_list;
import com.galbevel.EMBAGOLF.Tools.Activity_SystemSettings;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The launcher: five tabs over their fragments, picked in the bottom grid, and a side menu of the
 * other screens behind the title bar's menu image.
 */
public class MainActivity extends baseActivity {
    GridView tabGridView;
    gv01Adapter gv01adapter;
    ArrayList<SubMembeElements> tabAlnE = new ArrayList<>();
    ListView menuListView;
    ArrayList<SkindElements> menuAlnE = new ArrayList<>();
    ImageView menuImg;

    Fragment_Home fragment_home;
    Fragment_Ranking fragment_ranking;
    Fragment_CheckIn fragment_checkIn;
    Fragment_Dinner_Photo fragment_dinner_photo;
    Fragment_Member fragment_member;
    /**
     * The order matches the tab labels in tabAlnE and the grid positions, so tab index i is
     * fragments[i]; selectTab relies on this.
     */
    Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every adapter calls ImageLoader.getInstance(), which throws until it is configured.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        fragment_home = new Fragment_Home();
        fragment_ranking = new Fragment_Ranking();
        fragment_checkIn = new Fragment_CheckIn();
        fragment_dinner_photo = new Fragment_Dinner_Photo();
        fragment_member = new Fragment_Member();
        fragments = new Fragment[]{fragment_home, fragment_ranking, fragment_checkIn, fragment_dinner_photo, fragment_member};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // All five fragments are added up front, and every one except the home fragment at index 0
        // is hidden. The app opens on Home, and later switches only toggle visibility without
        // recreating fragments.
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.fragmentContainer, fragments[i]);
            if (i > 0) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the transaction synchronously, so the fragments are attached before
        // selectTab runs another show/hide transaction on them.
        transaction.commitNow();

        tabAlnE.add(new SubMembeElements("首頁", ""));
        tabAlnE.add(new SubMembeElements("排名", ""));
        tabAlnE.add(new SubMembeElements("報到", ""));
        tabAlnE.add(new SubMembeElements("花絮", ""));
        tabAlnE.add(new SubMembeElements("會員", ""));
        tabGridView = findViewById(R.id.tabGridView);
        gv01adapter = new gv01Adapter(this, tabAlnE);
        tabGridView.setAdapter(gv01adapter);
        tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectTab(i);
            }
        });

        menuAlnE.add(new SkindElements("1", "贊助商", "1", "", ""));
        menuAlnE.add(new SkindElements("2", "比賽場地", "1", "", ""));
        menuAlnE.add(new SkindElements("3", "晚宴餐廳", "1", "", ""));
        menuAlnE.add(new SkindElements("4", "客服", "1", "", ""));
        menuAlnE.add(new SkindElements("5", "系統設定", "1", "", ""));
        menuAlnE.add(new SkindElements("6", "登入", "1", "", ""));
        menuListView = findViewById(R.id.menuListView);
        menuListView.setAdapter(new Adapter_MenuProduct(this, menuAlnE));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The menu is hidden before launching, so it is closed when the user returns to
                // this screen.
                menuListView.setVisibility(View.GONE);
                Intent it;
                if (i == 0) {
                    it = new Intent(MainActivity.this, Activity_Sponsor_list.class);
                } else if (i == 1) {
                    it = new Intent(MainActivity.this, Activity_Court.class);
                } else if (i == 2) {
                    it = new Intent(MainActivity.this, Activity_Restaurant.class);
                } else if (i == 3 && settings.getBoolean("isLogin", false)) {
                    it = new Intent(MainActivity.this, Activity_GroupChat.class);
                    it.putExtra("roomsName", settings.getString("CUSTOMER_SERVICE_CHATROOM", ""));
                } else if (i == 4) {
                    it = new Intent(MainActivity.this, Activity_SystemSettings.class);
                } else {
                    it = new Intent(MainActivity.this, Activity_Login.class);
                }
                startActivity(it);
            }
        });

        menuImg = findViewById(R.id.menuImg);
        menuImg.setOnTouchListener(downtsp);
        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu: VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
                menuListView.setVisibility(menuListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        keepChatAccount();
    }

    /** Activity_Login comes back here with CLEAR_TOP and SINGLE_TOP after a login. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run again when the existing instance is brought back, so the chat
        // account is refreshed here to pick up a login made after this screen was created.
        keepChatAccount();
    }

    /** For a logged-in member: keeps the chat account for the chat services and starts them. */
    void keepChatAccount() {
        // Does nothing for a guest; missing credential keys are read as empty strings.
        if (settings.getBoolean("isLogin", false)) {
            LoginConfig loginConfig = getLoginConfig();
            loginConfig.setUsername(settings.getString("MEMBER_Account_chat", ""));
            loginConfig.setPassword(settings.getString("CHATROOM_PASSWORD", ""));
            saveLoginConfig(loginConfig);
            // A running ReConnectService keeps the account it started with: restart it.
            stopService();
            startService();
        }
    }

    /** Shows the tab's fragment, marks it in the grid, and runs that tab's load. */
    public void selectTab(int index) {
        // Setting slect01 and notifying the adapter redraws the grid so that the chosen tab is the
        // one marked.
        gv01adapter.slect01 = index;
        gv01adapter.notifyDataSetChanged();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Exactly one fragment ends up shown for an index in 0..4; any other index hides all five.
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
        // The loads run on every selection, including re-tapping the current tab, so ranking,
        // check-in and photos refresh each time. Home (0) and Member (4) run no load here.
        if (index == 1) {
            fragment_ranking.newRankIng();
        } else if (index == 2) {
            fragment_checkIn.checkInInit();
        } else if (index == 3) {
            fragment_dinner_photo.dinnerPhotoInit();
        }
    }

    /**
     * Switches back to the Home tab, the same as tapping the first grid cell.
     */
    public void goHome() {
        selectTab(0);
    }
}
