/*
 * Runs under HostRunner with Robolectric. Each test starts after AppHost.reset and takes the app
 * Context and the CardDatabase singleton from it. The j helper lets JSON be written with single
 * quotes, and ids flattens any model list to its ids, so most checks compare id lists in order.
 * Network tests use the service host named by the magazines.service system property and a local
 * port that is known to be closed. Package and permission changes go through Robolectric shadows.
 */
package com.cyleto.apps.magazines.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.cyleto.apps.magazines.viewer.database.CardDatabase;
import com.cyleto.apps.magazines.viewer.model.Category;
import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.DrawerItem;
import com.cyleto.apps.magazines.viewer.model.IssueStatus;
import com.cyleto.apps.magazines.viewer.model.Language;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.model.MagazineIssue;
import com.cyleto.apps.magazines.viewer.model.MagazineTable;
import com.cyleto.apps.magazines.viewer.model.MagazineThumbs;
import com.cyleto.apps.magazines.viewer.model.ThumbType;
import com.cyleto.apps.magazines.viewer.utilities.AppUtils;
import com.cyleto.apps.magazines.viewer.utilities.BitmapUtils;
import com.cyleto.apps.magazines.viewer.utilities.CryptoUtils;
import com.cyleto.apps.magazines.viewer.utilities.DisplayUtils;
import com.cyleto.apps.magazines.viewer.utilities.JsonParser;
import com.cyleto.apps.magazines.viewer.utilities.PreferencesManager;
import com.cyleto.apps.magazines.viewer.utilities.ServiceUrls;
import com.cyleto.apps.magazines.viewer.widget.database.MagazineListParser;
import com.cyleto.apps.magazines.widget.AppHost;
import com.cyleto.apps.magazines.widget.HostRunner;
import com.squareup.okhttp.Headers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The rules the jobs rest on: the parsers, the stored catalogue, request results, installed apps
 * and their covers, locale and country, card and cover sizes, hashes.
 */
@RunWith(HostRunner.class)
public class RulesTest {
    /**
     * Installed-app detection keeps only packages starting with this prefix, and the names it
     * collects leave the prefix off: PREFIX plus goalarabia becomes goalarabia.
     */
    private static final String PREFIX = "com.cyleto.apps.magazines.viewer.";
    private Context context;
    private CardDatabase db;

    @Before
    public void setUp() throws Exception {
        // Reset runs before app() and getInstance, so both are taken after it.
        AppHost.reset();
        context = AppHost.app();
        db = CardDatabase.getInstance(context);
    }

    /** JSON written with single quotes. */
    private static String j(String json) {
        // Every single quote becomes a double quote, so a value containing an apostrophe cannot be
        // written this way.
        return json.replace('\'', '"');
    }

    private static List<Long> ids(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object o : items) {
            // Anything that is not a Magazine, MagazineIssue or Category is cast to CategoryItem,
            // so a list of another type throws ClassCastException.
            ids.add(o instanceof Magazine ? ((Magazine) o).getId() : o instanceof MagazineIssue ? ((MagazineIssue) o).getId()
                    : o instanceof Category ? ((Category) o).getId() : ((CategoryItem) o).getId());
        }
        return ids;
    }

    @Test
    public void magazinesAndIssuesTakeArrayOrObjectAndKeepWhatParsedBeforeAFault() {
        // An empty string, the literals null and false, and a null reference all give an empty
        // list rather than null or an exception.
        for (String none : new String[]{"", "null", "false", null}) {
            assertTrue(JsonParser.parseMagazines(none, context).isEmpty());
        }
        // Issues come as an array for 11, a single object for 12 and not at all for 21; the object
        // becomes a one-issue list and the missing key an empty one.
        List<Magazine> magazines = JsonParser.parseMagazines(j("[{'ID':11,'APK_PACKAGE_NAME':'p.gulf',"
                + "'ISSUES':[{'ID':1102,'THUMB_PATH':'c.png'},{'ID':1101}]},{'ID':12,'ISSUES':{'ID':1203}},{'ID':21}]"), context);
        assertEquals(List.of(11L, 12L, 21L), ids(magazines));
        assertEquals("p.gulf", magazines.get(0).getPackageName());
        // Issues keep the order of the answer, 1102 before 1101; they are not sorted by id.
        assertEquals(List.of(1102L, 1101L), ids(magazines.get(0).getIssues()));
        assertEquals(List.of(1203L), ids(magazines.get(1).getIssues()));
        assertTrue(magazines.get(2).getIssues().isEmpty());
        assertEquals("c.png", ((MagazineIssue) magazines.get(0).getIssues().get(0)).getCoverUrl());
        // A top-level object is taken as a list of one magazine.
        assertEquals(List.of(31L), ids(JsonParser.parseMagazines(j("{'ID':31}"), context)));
        // Parsing stops at the first element that is not an object: 1 is kept, 2 ends the loop and
        // 3 is lost.
        assertEquals(List.of(1L), ids(JsonParser.parseMagazines(j("[{'ID':1},2,{'ID':3}]"), context)));
        assertEquals(List.of(1L), ids(JsonParser.parseIssues(j("[{'ID':1},'x',{'ID':3}]"), context)));
        assertTrue(JsonParser.parseIssues(null, context).isEmpty());
        // parseMagazinesResponse reads the magazines key, again as an array or a single object.
        assertEquals(List.of(11L, 12L), ids(JsonParser.parseMagazinesResponse(j("{'magazines':[{'ID':11},{'ID':12}]}"), context)));
        assertEquals(List.of(21L), ids(JsonParser.parseMagazinesResponse(j("{'magazines':{'ID':21}}"), context)));
        // "404" is the body downloadPage gives for a failed request, so an error answer turns into
        // an empty list, just like a missing or null key.
        for (String none : new String[]{"{}", j("{'magazines':null}"), "404", ""}) {
            assertTrue(none, JsonParser.parseMagazinesResponse(none, context).isEmpty());
        }
    }

    @Test
    public void homeSectionsTakeTheFirstKeyPerEntryAndCategoriesArrayOrObject() {
        // Traced: the first entry gives FEATURED [11] only, since its second key, whatsnew, is
        // ignored; {'x':1} gives nothing; the next entry gives WHATS_NEW [12] from an object; the
        // categories array gives one group per category; subscriptions gives [31]; the categories
        // object gives one group; then 5 ends the loop, so featured [21] is never read.
        List<MagazineGroup> groups = JsonParser.parseHomeSections(j("[{'featured':[{'ID':11}],'whatsnew':[{'ID':12}]},{'x':1},"
                + "{'whatsnew':{'ID':12}},{'categories':[{'ID':1,'NAME_EN':'News','NAME_AR':'ar','NAME_UR':'ur','NAME_FR':'fr',"
                + "'NAME_FA':'fa','magazines':[{'ID':11},{'ID':12}]},{'ID':2,'magazines':[]}]},{'subscriptions':[{'ID':31}]},"
                + "{'categories':{'ID':3,'magazines':{'ID':31}}},5,{'featured':[{'ID':21}]}]"), context);
        List<String> found = new ArrayList<>();
        for (MagazineGroup group : groups) {
            found.add(group.getListType() + " " + group.getPosition() + " " + ids(group.getMagazines()));
        }
        // Category groups carry positions 1, 2 and 3, the same as their IDs here; the other groups
        // carry 0.
        assertEquals(List.of("FEATURED 0 [11]", "WHATS_NEW 0 [12]", "CATEGORY 1 [11, 12]", "CATEGORY 2 []",
                "SUBSCRIPTION 0 [31]", "CATEGORY 3 [31]"), found);
        MagazineGroup news = groups.get(2);
        // The localized names are stored one along: AR as the subtitle, UR as Arabic, FR as Urdu, FA as French.
        assertEquals(List.of("News", "ar", "ur", "fr", "fa"), List.of(news.getTitle(), news.getSubtitle(),
                news.getArabicTitle(), news.getUrduTitle(), news.getFrenchTitle()));
        assertTrue(JsonParser.parseHomeSections("", context).isEmpty());

        // As with magazines, 7 ends the loop, so category 9 is dropped while 2 and 1 keep their
        // order.
        List<CategoryItem> categories = JsonParser.parseCategories(j("{'categories':[{'ID':2,'NAME_EN':'Lifestyle',"
                + "'NAME_AR':'ar'},{'ID':1},7,{'ID':9}]}"));
        assertEquals(List.of(2L, 1L), ids(categories));
        assertEquals("Lifestyle ar", categories.get(0).getName() + " " + categories.get(0).getArabicName());
        // A missing NAME_EN gives an empty name, not null.
        assertEquals("", categories.get(1).getName());
        assertEquals(List.of(3L), ids(JsonParser.parseCategories(j("{'categories':{'ID':3}}"))));
        // A categories value that is neither an array nor an object, here 5, gives an empty list,
        // like a missing key or an error body.
        for (String none : new String[]{"{}", j("{'categories':5}"), "404"}) {
            assertTrue(none, JsonParser.parseCategories(none).isEmpty());
        }
    }

    /**
     * Builds a widget answer with count magazines: entry i has magazine_id i, package p.mi, latest
     * issue ID i00 and a cover under covers/i/, plus the layout fields gridtype, img_res, portrait
     * and landscape.
     */
    private static String widgetAnswer(int count) {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            list.append(i > 1 ? "," : "").append(String.format("{'name':'M','magazine_id':%1$d,'package_name':'p.m%1$d',"
                    + "'latest_issue':{'ID':%1$d00,'THUMB_PATH':'http://h/covers/%1$d/a.b.png'}}", i));
        }
        return j("{'gridtype':1,'img_res':370,'portrait':{'width':100,'height':128},'landscape':{'width':90,'height':117},"
                + "'magazines':[" + list + "]}");
    }

    @Test
    public void widgetListStoresItsTemplateAndCapsPhoneAtNineTabletAtTwenty() {
        List<com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue> issues =
                MagazineListParser.parseMagazines(context, widgetAnswer(12), false);
        // Twelve entries on the default phone configuration are cut to the first nine, so p.m9 is
        // last.
        assertEquals(9, issues.size());
        // The cover path becomes a format template: _%1$s goes in before the last dot only, so
        // a.b.png gives a.b_%1$s.png.
        assertEquals("http://h/covers/1/a.b_%1$s.png", issues.get(0).getCoverUrl());
        assertEquals("p.m9", issues.get(8).getPackageName());
        List<Integer> prefs = new ArrayList<>();
        for (String key : new String[]{"template", "image_resolution", "portrait_image_width", "portrait_image_height",
                "landscape_image_width", "landscape_image_height"}) {
            prefs.add(PreferencesManager.getInstance().getInt("pref_ui_" + key, -1));
        }
        // gridtype is stored as template and img_res as image_resolution, and each width and
        // height under its orientation, all with the pref_ui_ prefix.
        assertEquals(List.of(1, 370, 100, 128, 90, 117), prefs);
        List<com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue> one = MagazineListParser.parseMagazines(context,
                j("{'gridtype':2,'magazines':{'magazine_id':7,'latest_issue':{'ID':700,'THUMB_PATH':'x/7.png'}}}"), false);
        // A single magazines object is accepted, and a relative cover path gets the template the
        // same way.
        assertEquals("x/7_%1$s.png", one.get(0).getCoverUrl());
        // A later answer overwrites the stored template, from 1 to 2.
        assertEquals(2, PreferencesManager.getInstance().getInt("pref_ui_template", -1));
        // Saved to disk, an entry with no latest issue is left out and the rest are kept.
        String cover = "http://" + System.getProperty("magazines.service") + "/covers/21/2101.png";
        assertEquals(List.of("p.2"), packages(MagazineListParser.parseMagazines(context, j("{'gridtype':1,'img_res':370,'magazines':"
                + "[{'magazine_id':1,'package_name':'p.1'},{'magazine_id':2,'package_name':'p.2','latest_issue':{'ID':2101,"
                + "'THUMB_PATH':'" + cover + "'}}]}"), true)));
        // Qualifiers with a 600dp smallest width switch to the tablet cap: 25 entries give 20.
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp");
        assertEquals(20, MagazineListParser.parseMagazines(context, widgetAnswer(25), false).size());
    }

    private static List<String> packages(List<com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue> issues) {
        List<String> names = new ArrayList<>();
        for (com.cyleto.apps.magazines.viewer.widget.database.MagazineIssue issue : issues) {
            names.add(issue.getPackageName());
        }
        return names;
    }

    /**
     * Magazine 10 sits in category 2 and every other id in category 1, which decides what
     * deleteMagazinesByCategory(1) may remove.
     */
    private static Magazine magazine(long id, MagazineIssue... issues) {
        Magazine magazine = new Magazine();
        magazine.setId(id);
        magazine.setName("M" + id);
        magazine.setCategoryId(id == 10 ? 2 : 1);
        magazine.setIssues(Arrays.asList(issues));
        return magazine;
    }

    private static MagazineIssue issue(long id, String date, String cover) {
        MagazineIssue issue = new MagazineIssue();
        issue.setId(id);
        // The magazine id is the issue id divided by 100, so issue 1101 belongs to magazine 11.
        issue.setMagazineId(id / 100);
        issue.setDate(date);
        issue.setCoverUrl(cover);
        issue.setStatus(IssueStatus.PUBLISHED);
        return issue;
    }

    private static Category category(long id, String name, int sequence) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        category.setSequence(sequence);
        return category;
    }

    @Test
    public void storedMagazinesKeepTheirFirstFormAndListsComeInSequence() {
        db.insertMagazines(List.of(magazine(11, issue(1101, "2024-04-29", "a"), issue(1102, "2024-05-06", "b"))));
        Magazine renamed = magazine(11, issue(1102, "2024-05-06", "changed"), issue(1103, "2024-06-01", "c"));
        renamed.setName("Renamed");
        // Re-inserting magazine 11 keeps its stored name and the stored cover of issue 1102; only
        // the new issue 1103 is added.
        db.insertMagazines(List.of(renamed, magazine(3), magazine(7), magazine(9)));
        Magazine stored = db.getMagazines("_id=?", new String[]{"11"}).get(0);
        assertEquals("M11", stored.getName());
        // Issues come back newest first by date: 1103, then 1102, then 1101.
        assertEquals(List.of(1103L, 1102L, 1101L), ids(stored.getIssues()));
        assertEquals("b", ((MagazineIssue) stored.getIssues().get(1)).getCoverUrl());
        // Equal issues (the same id) hash alike, whatever their version.
        MagazineIssue newer = issue(1102, "2024-05-06", "b");
        newer.setVersion("2");
        assertEquals(1, new HashSet<>(List.of(stored.getIssues().get(1), newer)).size());

        // An empty listing gives "-1"; otherwise the ids come joined by commas with -1 appended.
        assertEquals("-1", db.getMagazineIds(MagazineTable.FEATURED));
        db.insertFeaturedMagazine(2, "7");
        db.insertFeaturedMagazine(1, "3");
        // The listing follows the position argument, not the order of insertion: 3 at position 1
        // comes before 7 at position 2.
        assertEquals("3,7,-1", db.getMagazineIds(MagazineTable.FEATURED));
        assertEquals(List.of(3L, 7L), ids(db.getMagazinesFromTable(MagazineTable.FEATURED, null)));
        // With "1" as the second argument, only the first listed magazine, 3, is returned.
        assertEquals(List.of(3L), ids(db.getMagazinesFromTable(MagazineTable.FEATURED, "1")));
        // An id with no stored magazine is skipped.
        db.insertWhatsNewMagazine(1, "9");
        db.insertWhatsNewMagazine(2, "42");
        db.insertWhatsNewMagazine(3, "3");
        assertEquals(List.of(9L, 3L), ids(db.getMagazinesFromTable(MagazineTable.WHATS_NEW, null)));
        db.insertCategoryMagazine("1", "9", 2);
        db.insertCategoryMagazine("1", "42", 0);
        db.insertCategoryMagazine("1", "3", 1);
        db.insertCategoryMagazine("2", "7", 3);
        // getMagazineIds still includes 42, and category rows follow their sequence across both
        // categories: 42 at 0, 3 at 1, 9 at 2, 7 at 3.
        assertEquals("42,3,9,7,-1", db.getMagazineIds(MagazineTable.HOME_CATEGORY));
        // Category 1 lists 3 then 9 by sequence; 42 is dropped here because it has no stored
        // magazine.
        assertEquals(List.of(3L, 9L), ids(db.getCategoryMagazines("1", "10")));

        assertTrue(db.getHomeCategories().isEmpty());
        db.insertHomeCategory(category(2, "Lifestyle", 2));
        db.insertHomeCategory(category(1, "News", 3));
        db.insertHomeCategory(category(1, "News again", 1));
        // Inserting category 1 again replaces it, and the result follows sequence: News again at 1
        // comes before Lifestyle at 2.
        assertEquals(List.of(1L, 2L), ids(db.getHomeCategories()));
        assertEquals("News again", db.getHomeCategories().get(0).getName());
    }

    @Test
    public void deletesKeepListedMagazinesAndThoseWithIssues() {
        db.insertMagazines(List.of(magazine(4), magazine(5), magazine(6), magazine(7, issue(701, "2024-01-01", "c")),
                magazine(8), magazine(9), magazine(10)));
        db.insertSubscribedMagazine("4");
        db.insertFeaturedMagazine(1, "6");
        db.insertFeaturedMagazine(2, "7");
        db.insertWhatsNewMagazine(1, "8");
        db.insertCategoryMagazine("1", "9", 1);
        db.insertHomeCategory(category(1, "News", 1));
        // Only 5 goes, since it is in category 1 with no issues and no listing. 4 is subscribed, 6
        // and 8 are listed, 7 has an issue, 9 is in a category listing and 10 is in category 2.
        db.deleteMagazinesByCategory(1);
        assertEquals(List.of(4L, 6L, 7L, 8L, 9L, 10L), ids(db.getMagazines(null, null)));
        // Featured and subscribed magazines without issues go; the listings and issues are cleared.
        db.deleteAllMagazines();
        // 8, 9 and 10 stay even though the listings that held them are cleared.
        assertEquals(List.of(7L, 8L, 9L, 10L), ids(db.getMagazines(null, null)));
        for (MagazineTable table : MagazineTable.values()) {
            assertEquals("-1", db.getMagazineIds(table));
        }
        assertTrue(db.getHomeCategories().isEmpty());
        assertEquals(0, db.countMagazineIssues(null, null));
    }

    @Test
    public void categoriesAreReplacedByIdAndNullWhenNone() {
        // With no stored categories the answer is null, not an empty list.
        assertNull(db.getCategories());
        CategoryItem[] items = new CategoryItem[3];
        for (int i = 0; i < 3; i++) {
            items[i] = new CategoryItem();
            // Ids come out 2, 1, 2, so the third item replaces the first: category 2 ends up named
            // C2.
            items[i].setId(i == 1 ? 1 : 2);
            items[i].setName("C" + i);
            items[i].setOrder(i + 1);
        }
        db.insertCategories(List.of(items[0], items[1]));
        db.insertCategories(List.of(items[2]));
        assertEquals(List.of(1L, 2L), ids(db.getCategories()));
        assertEquals("C2", db.getCategories().get(1).getName());
    }

    @Test
    public void aVersionOneDatabaseGetsEveryUpgradeStep() {
        // Writes a version 1 file by hand with the old table layouts, none of which has a French
        // name column. The first CardDatabase call after this must upgrade the file, and a French
        // name surviving the round trip shows that the steps ran.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("published_magazines.db"), null);
        old.execSQL("CREATE TABLE tbl_magazine_issues ( _id INTEGER PRIMARY KEY , magazine_id INTEGER );");
        old.execSQL("CREATE TABLE tbl_magazine_categories ( _id INTEGER , category_name VARCHAR(500), "
                + "category_arabic_name VARCHAR(500), category_order INTEGER , PRIMARY KEY (_id) );");
        old.execSQL("CREATE TABLE tbl_magazine_home_categories ( _id INTEGER , category_name VARCHAR(500), "
                + "category_arabic_name VARCHAR(500), _seq INTEGER , PRIMARY KEY (_id) );");
        old.setVersion(1);
        old.close();
        CategoryItem news = new CategoryItem();
        news.setId(1);
        news.setName("News");
        news.setFrenchName("Actualités");
        db.insertCategories(List.of(news));
        assertEquals("Actualités", db.getCategories().get(0).getFrenchName());
    }

    @Test
    public void requestsGiveTheBodyTheStatusCodeOrEmpty() throws Exception {
        String unknown = "http://" + System.getProperty("magazines.service") + "/eyeson/3.0pre/services.php?method=nothing";
        String refused;
        // Binding port 0 takes a free port; the socket closes at the end of the try, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        Headers none = new Headers.Builder().build();
        assertTrue(AppUtils.downloadPage(ServiceUrls.categoriesUrl, true, none).startsWith("{\"categories\":[{"));
        // A failed status comes back as the status code text, and a refused connection as an empty
        // string.
        assertEquals("404", AppUtils.downloadPage(unknown, true, none));
        assertEquals("", AppUtils.downloadPage(refused, true, none));
        // The names are sent without the prefix, and the answer keys carry it again.
        assertTrue(AppUtils.postPackageName(ServiceUrls.pageCoverUrl, "goalarabia,gulfweekly")
                .startsWith("{\"thumbs\":[{\"" + PREFIX + "goalarabia\":[{"));
        assertEquals("404", AppUtils.postPackageName(unknown, "gulfweekly"));
        assertEquals("", AppUtils.postPackageName(refused, "gulfweekly"));
    }

    @Test
    public void installedMagazineAppsAndTheirCoversPairByPosition() {
        StringBuilder names = new StringBuilder();
        // With no matching app the list is empty and the builder is left untouched.
        assertTrue(AppUtils.getInstalledMagazineApps(context, names).isEmpty());
        assertEquals("", names.toString());
        for (String name : new String[]{PREFIX + "goalarabia", "com.other.app", PREFIX + "gulfweekly"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        List<DrawerItem> apps = AppUtils.getInstalledMagazineApps(context, names);
        // com.other.app is skipped and the two matches are joined by a comma, while getSummary
        // keeps the full package name.
        assertEquals("goalarabia,gulfweekly", names.toString());
        assertEquals(PREFIX + "goalarabia", apps.get(0).getSummary());

        for (int i = 0; i < 3; i++) {
            // Three items are put in front with summaries p.0, p.1 and p.2, which parseThumbnails
            // matches against the answer's keys.
            apps.add(i, new DrawerItem());
            apps.get(i).setSummary("p." + i);
        }
        // Traced: p.0 has four paths, and the first three fill main, top-right and bottom-right
        // while the fourth is dropped; p.1 is a single object and fills main only; other matches
        // no item; p.2 gets a stored row with no main cover.
        AppUtils.parseThumbnails(context, j("{'thumbs':[{'p.0':[{'thumb_path':'1'},{'thumb_path':'2'},{'thumb_path':'3'},"
                + "{'thumb_path':'4'}]},{'p.1':{'thumb_path':'5'}},{'other':[]}]}"), apps);
        MagazineThumbs first = db.getInstalledMagazine("p.0");
        assertEquals(List.of("1", "2", "3"), List.of(first.getMainThumb(), first.getTopRightThumb(), first.getBottomRightThumb()));
        assertEquals("5", db.getInstalledMagazine("p.1").getMainThumb());
        assertNull(db.getInstalledMagazine("p.1").getTopRightThumb());
        // The item's title takes its main cover path.
        assertEquals("5", apps.get(1).getTitle());
        assertNull(db.getInstalledMagazine("p.2").getMainThumb());
        // Malformed JSON keeps the stored covers; a valid answer without thumbs clears them.
        AppUtils.parseThumbnails(context, "404", apps);
        assertEquals("1", db.getInstalledMagazine("p.0").getMainThumb());
        AppUtils.parseThumbnails(context, "{}", apps);
        // Afterwards the lookup for p.0 gives null, not an empty row.
        assertNull(db.getInstalledMagazine("p.0"));
    }

    @Test
    public void localeSetsTheLanguageByPrefix() {
        // ServiceUrls.locale is static, so it is saved here and put back at the end for the other
        // tests.
        Locale before = ServiceUrls.locale;
        List<Language> languages = new ArrayList<>();
        for (String code : new String[]{"ar", "ur", "fr", "fa", "de"}) {
            // The language follows the language code only: ar, ur, fr and fa map to their
            // languages, and anything else, like de, maps to English. ServiceUrls.locale keeps the
            // full locale, country included.
            AppUtils.setLocale(context, new Locale(code, "CA"), Locale.ENGLISH);
            languages.add(AppUtils.getCurrentLanguage());
        }
        assertEquals(List.of(Language.ARABIC, Language.URDU, Language.FRENCH, Language.PERSIAN, Language.ENGLISH), languages);
        assertEquals(new Locale("de", "CA"), ServiceUrls.locale);
        // Forced, the default locale is taken and the resources get its language only.
        AppUtils.setLocale(context, Locale.ENGLISH, new Locale("ar", "AE"), true);
        assertEquals(new Locale("ar", "AE"), ServiceUrls.locale);
        // The resource configuration gets ar without the AE country.
        assertEquals(new Locale("ar"), context.getResources().getConfiguration().locale);
        ServiceUrls.locale = before;
    }

    @Test
    public void countryComesFromTheNetworkThenTheLocation() {
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        assertFalse(AppUtils.isLocationPermitted(context, permission));
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A disabled provider, an enabled provider without a fix, and a fix from a Location with
        // no fields set all give an empty code.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("", AppUtils.getCountryCode(context));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals("", AppUtils.getCountryCode(context));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        assertEquals("", AppUtils.getCountryCode(context));
        AppHost.online(false);
        // AppHost.online(false) still gives an empty code; the code is returned only once
        // AppHost.country sets ae.
        assertEquals("", AppUtils.getCountryCode(context));
        AppHost.country("ae");
        assertEquals("ae", AppUtils.getCountryCode(context));
        // isLocationPermitted answers true while a country is known, even without the grant; once
        // the country is cleared it falls back to the permission, which is then granted through
        // the shadow.
        assertTrue(AppUtils.isLocationPermitted(context, permission));
        AppHost.country("");
        assertFalse(AppUtils.isLocationPermitted(context, permission));
        shadowOf(AppHost.app()).grantPermissions(permission);
        assertTrue(AppUtils.isLocationPermitted(context, permission));
    }

    @Test
    @Config(qualifiers = "w373dp-h600dp-xhdpi")
    public void cardsAndCoversTakeTheirSlotSizes() {
        // 746px at density 2 with two columns gives the 346px card of BitmapUtils' example.
        assertEquals(346, AppUtils.getCardWidth(context));
        // The scaled sizes run at about 89 percent of the full ones: 308 of 346, 200 of 226, 102
        // of 115.
        assertEquals(308, AppUtils.getScaledCardWidth(context));
        ThumbType[] types = {ThumbType.MAIN_THUMB, ThumbType.TOP_RIGHT, ThumbType.BOTTOM_RIGHT, ThumbType.DEFAULT_CARD};
        int[][] sizes = {{226, 295}, {115, 143}, {115, 148}, {346, 444}};
        int[][] scaled = {{200, 262}, {102, 127}, {102, 131}, {308, 395}};
        for (int i = 0; i < types.length; i++) {
            assertArrayEquals(types[i].name(), sizes[i], DisplayUtils.getThumbnailSize(context, types[i], false));
            assertArrayEquals(types[i].name(), scaled[i], DisplayUtils.getThumbnailSize(context, types[i], true));
            // A 600 by 1000 bitmap is scaled and cut to exactly the slot size of each type.
            Bitmap cover = BitmapUtils.scaleForThumbType(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888), types[i], context, false);
            assertArrayEquals(types[i].name(), sizes[i], new int[]{cover.getWidth(), cover.getHeight()});
        }
        // MAGAZINE_ICON has no slot here and gives 0 by 0.
        assertArrayEquals(new int[]{0, 0}, DisplayUtils.getThumbnailSize(context, ThumbType.MAGAZINE_ICON, false));
        // A cover already at the card ratio is kept as it is; a wide one is scaled and cut to the slot.
        Bitmap atRatio = Bitmap.createBitmap(200, 257, Bitmap.Config.ARGB_8888);
        // 200 by 257 is a ratio of 0.778, within rounding of the 346 by 444 card at 0.779, so the
        // same bitmap comes back even though the MAIN_THUMB slot itself is 226 by 295.
        assertSame(atRatio, BitmapUtils.fitBitmapToSize(context, 226, 295, atRatio, ThumbType.MAIN_THUMB));
        // The target size comes from the width and height passed in, not from the thumb type: a
        // 400 by 300 bitmap with BOTTOM_RIGHT still comes out 226 by 295.
        Bitmap wide = BitmapUtils.fitBitmapToSize(context, 226, 295, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), ThumbType.BOTTOM_RIGHT);
        assertArrayEquals(new int[]{226, 295}, new int[]{wide.getWidth(), wide.getHeight()});
    }

    @Test
    public void hashesAndTheAccountToken() {
        // Digests come as lowercase hex: 40 characters for sha1, 32 for md5.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.sha1("abc"));
        assertEquals("008451a05e1e7aa32c75119df950d405265e0904", CryptoUtils.sha1("127"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtils.md5(""));
        assertEquals("", CryptoUtils.encryptForContext(context, "1700000000000"));
    }
}
