/*
 * Holds one data path, computed once from the application context when the class loads.
 */
package app.config;

import com.evrabex.photo.AppController;

import app.image.picker.BitmapDecoder;

public class AppDirectory {
    public final static String appDataPath = BitmapDecoder.getDataPath(AppController.getInstance().getApplicationContext());

}
