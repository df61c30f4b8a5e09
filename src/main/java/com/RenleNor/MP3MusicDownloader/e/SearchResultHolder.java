package com.RenleNor.MP3MusicDownloader.e;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's views so a recycled row is filled without calling findViewById again.
 */
class SearchResultHolder {
    /*Burada searchresult sayfasindaki her bir item icin nelere ihtiyacimiz varsa bunlari barindiran
    degiskenler olusturuyoruz.*/
    TextView title,description;
    ImageView image;

}
