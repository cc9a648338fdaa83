/*
 * Turns a server JSON response into a list of MagazineIssue objects and stores the layout settings
 * the response carries in PreferencesManager. The magazines field may be an array, read up to a
 * cap that depends on the device, or a single object. Each entry gets its name, magazine id and
 * package, and from latest_issue its issue id, cover and version. With saveToDisk set, each cover
 * is downloaded into the app's external Downloads folder unless a file with its MD5-based name is
 * already there. Parse failures are logged, and whatever was collected so far is returned.
 */
package com.cyleto.apps.magazines.viewer.widget.database;

import android.content.Context;
import android.os.Environment;

import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.CryptoUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.Logger;
import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineListParser {

    /**
     * Returns a raw ArrayList whose elements are MagazineIssue objects; the list itself is never
     * null.
     */
    public static ArrayList parseMagazines(Context context, String response, boolean saveToDisk) {
        ArrayList magazines = new ArrayList();

        PreferencesManager preferences = PreferencesManager.getInstance();

        // This sits before the try, so the lookup happens even when nothing is saved to disk.
        String location = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        try {
            JSONObject jMagazines = new JSONObject(response);
            // optInt gives 0 for a missing key, so a response without these fields stores zeros in
            // the preferences below.
            int gridType = jMagazines.optInt("gridtype");
            int imgRes = jMagazines.optInt("img_res");
            int landscapeWidth = 0;
            int landscapeHeight = 0;
            int portraitWidth=0;
            int portraitHeight=0;
            if (jMagazines.optJSONObject("landscape") != null) {
                landscapeWidth = jMagazines.optJSONObject("landscape").optInt("width");
                landscapeHeight = jMagazines.optJSONObject("landscape").optInt("height");
            }

            if (jMagazines.optJSONObject("portrait") != null) {
                portraitWidth  = jMagazines.optJSONObject("portrait").optInt("width");
                portraitHeight = jMagazines.optJSONObject("portrait").optInt("height");
            }

            // These are written before the magazine list is read, so they are kept even if parsing
            // the list fails later.
            preferences.putInt("pref_ui_template", gridType, true);
            preferences.putInt("pref_ui_image_resolution", imgRes, true);
            preferences.putInt("pref_ui_landscape_image_width", landscapeWidth, true);
            preferences.putInt("pref_ui_landscape_image_height", landscapeHeight, true);
            preferences.putInt("pref_ui_portrait_image_height", portraitHeight, true);
            preferences.putInt("pref_ui_portrait_image_width", portraitWidth, true);

            if (jMagazines.opt("magazines") instanceof JSONArray) {
                JSONArray magazineArray = jMagazines.optJSONArray("magazines");
                int magCount = 0;
                // A tablet reads at most the first 20 entries and any other device the first 9.
                // Entries skipped inside the loop still use a slot, so 9 entries with one lacking
                // latest_issue give 8 issues.
                if(DisplayUtils.isTablet(context))
                    magCount = Math.min(magazineArray.length(), 20);
                else
                    magCount = Math.min(magazineArray.length(), 9);
                for(int i=0; i < magCount; i++) {
                    MagazineIssue magazineIssue = new MagazineIssue();
                    JSONObject mag = magazineArray.optJSONObject(i);
                    if(mag != null) {
                        magazineIssue.setName(mag.optString("name"));
                        magazineIssue.setMagazineId(mag.optLong("magazine_id"));
                        magazineIssue.setPackageName(mag.optString("package_name"));
                        if(mag.opt("latest_issue") instanceof  JSONObject) {
                            JSONObject latestMagIssue = mag.optJSONObject("latest_issue");
                            magazineIssue.setIssueId(latestMagIssue.optInt("ID"));
                            magazineIssue.setCoverUrl(AppUtils.buildThumbnailFileName(context, latestMagIssue.optString("THUMB_PATH")));
                            magazineIssue.setVersion(latestMagIssue.optString("VERSION"));
                        } else {
                            // No latest issue, no cover to show: the magazine is left out.
                            continue;
                        }
                        if(saveToDisk) {
                            // The cover value is used as a format pattern with imgRes as its
                            // argument, so a %s in it becomes the image resolution, for example 2.
                            String thumbUrl = String.format(magazineIssue.getCoverUrl(), String.valueOf(imgRes));
                            // The local name is the MD5 hex of the URL plus _O, which gives one
                            // stable 32-character file name per URL in the Downloads folder.
                            String fileName = location + "/" + CryptoUtils.md5(thumbUrl + "_O");
                            File file = new File(fileName);

                            // An existing file is reused, so repeated parses download each cover
                            // only once.
                            if(!file.exists())
                                AppUtils.downloadThumbnail(thumbUrl, fileName);
                        }

                        magazines.add(magazineIssue);
                    }
                }
            } else if(jMagazines.opt("magazines") instanceof JSONObject) {
                MagazineIssue magazineIssue = new MagazineIssue();
                // A single object is handled like a one-element list, with no cap.
                JSONObject mag = jMagazines.optJSONObject("magazines");
                if(mag != null) {
                    magazineIssue.setName(mag.optString("name"));
                    magazineIssue.setMagazineId(mag.optLong("magazine_id"));
                    magazineIssue.setPackageName(mag.optString("package_name"));
                    // Unlike the array branch, this keeps the issue even without latest_issue,
                    // leaving issue id 0 and no cover or version.
                    if(mag.opt("latest_issue") instanceof  JSONObject) {
                        JSONObject latestMagIssue = mag.optJSONObject("latest_issue");
                        magazineIssue.setIssueId(latestMagIssue.optInt("ID"));
                        magazineIssue.setCoverUrl(AppUtils.buildThumbnailFileName(context, latestMagIssue.optString("THUMB_PATH")));
                        magazineIssue.setVersion(latestMagIssue.optString("VERSION"));
                    }
                    if(saveToDisk) {
                        String thumbUrl = String.format(magazineIssue.getCoverUrl(), String.valueOf(imgRes));
                        String fileName = location + "/" + CryptoUtils.md5(thumbUrl + "_O");
                        File file = new File(fileName);

                        if(!file.exists())
                            AppUtils.downloadThumbnail(thumbUrl, fileName);
                    }
                    magazines.add(magazineIssue);
                }
            }
        } catch (Exception e) {
            // Any exception, including malformed JSON, ends parsing here, so the returned list may
            // be empty or hold only the issues added before the failure.
            Logger.error("JsonParser", "there was an exception parsing response", e);
        }
        return magazines;
    }
}
