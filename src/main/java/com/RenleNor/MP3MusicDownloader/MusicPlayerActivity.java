package com.RenleNor.MP3MusicDownloader;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.RenleNor.MP3MusicDownloader.dialogs.MusicDialogs;
import com.RenleNor.MP3MusicDownloader.fragments.MainTabsFragment;
import com.RenleNor.MP3MusicDownloader.g.DrawerMenuItem;
import com.RenleNor.MP3MusicDownloader.g.MenuAdapter;

import java.util.ArrayList;

/**
 * The music player: the library tabs inside a drawer whose left menu opens the sleep timer.
 */
public class MusicPlayerActivity extends AppCompatActivity {
    // The detail screens are started with this request code; on their return the tabs reload.
    public static final int DETAIL_REQUEST = 10;
    static final int MEDIA_PERMISSION_REQUEST = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer must exist before MainTabsFragment builds its view, since it looks it up.
        setContentView(R.layout.activity_music_player);

        ArrayList<DrawerMenuItem> items = new ArrayList<>();
        items.add(new DrawerMenuItem(getString(R.string.sleep_timer), null));
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new MenuAdapter(this, this, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((DrawerLayout) findViewById(R.id.drawerLayout)).closeDrawers();
                MusicDialogs.showSleepTimerDialog(MusicPlayerActivity.this);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tabsContainer, new MainTabsFragment()).commit();
        }

        // The media store is readable only with this permission; once granted, every tab reloads.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, MEDIA_PERMISSION_REQUEST);
        }
    }

    private MainTabsFragment tabs() {
        return (MainTabsFragment) getSupportFragmentManager().findFragmentById(R.id.tabsContainer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MEDIA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tabs().refreshTabs(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL_REQUEST) {
            tabs().refreshTabs(false);
        }
    }
}
