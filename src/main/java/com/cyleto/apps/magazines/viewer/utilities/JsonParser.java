/*
 * Turns the magazine web service's JSON strings into model lists of issues, magazines, home-screen
 * groups and categories. parseHomeSections, parseHomeSection and parseMagazinesResponse pick
 * sections out of a response and hand each section's nested string to parseMagazines. That method
 * in turn hands each magazine's ISSUES string to parseIssues. Nested values may arrive either as
 * an array or as a single object, so each parser checks for a leading bracket or the value's type
 * and handles both shapes alike. Each parse method catches exceptions, logs them and returns what
 * it collected so far, possibly an empty list.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cyleto.apps.magazines.viewer.model.CategoryItem;
import com.cyleto.apps.magazines.viewer.model.IssueStatus;
import com.cyleto.apps.magazines.viewer.model.Magazine;
import com.cyleto.apps.magazines.viewer.model.MagazineGroup;
import com.cyleto.apps.magazines.viewer.model.MagazineIssue;
import com.cyleto.apps.magazines.viewer.model.MagazineListType;
import com.cyleto.apps.magazines.viewer.model.NavigationType;
import com.cyleto.apps.magazines.viewer.model.ReadingDirection;

public class JsonParser {
    public JsonParser() {

    }

    /**
     * Accepts either an array of issue objects or a single issue object; a single object yields a
     * one-element list. Missing keys fall back to the opt defaults, 0 for numbers and an empty
     * string for text, and a null or unparsable string ends in the catch with an empty list.
     */
    public static ArrayList<MagazineIssue> parseIssues(final String json, final Context context) {
        final ArrayList<MagazineIssue> issues = new ArrayList<MagazineIssue>();
        try {
            if (json.startsWith("[")) {
                final JSONArray root = new JSONArray(json);
                for (int count = 0; count < root.length(); ++count) {
                    final MagazineIssue issue = new MagazineIssue();
                    // optJSONObject returns null for an element that is not an object, so the next
                    // line throws and the catch returns only the issues parsed before it.
                    final JSONObject issueJson = root.optJSONObject(count);
                    issue.setId(issueJson.optInt("ID"));
                    issue.setName(issueJson.optString("NAME"));
                    issue.setMagazineId(issueJson.optLong("MAGAZINE_ID"));

                    issue.setCoverUrl(issueJson.optString("THUMB_PATH"));
                    issue.setStoreGroups(issueJson.optString("PURCHASE_ITEM_VALUE").trim());
                    // The NEW, navigation_type and READING_DIRECTION integers are mapped to enums
                    // by each type's fromValue; a missing key passes 0.
                    issue.setStatus(IssueStatus.fromValue(issueJson.optInt("NEW")));
                    issue.setNavigationType(NavigationType.fromValue(issueJson.optInt("navigation_type")));
                    // Every parsed issue starts as not up to date, whatever the payload contains.
                    issue.setUpToDate(false);
                    issue.setVersion(issueJson.optString("VERSION"));
                    issue.setDirection(ReadingDirection.fromValue(issueJson.optInt("READING_DIRECTION")));
                    issue.setDate(issueJson.optString("DATE"));
                    issue.setSize(issueJson.optLong("FILE_SIZE"));
                    issues.add(issue);
                }
                return issues;
            } else {
                final MagazineIssue issue = new MagazineIssue();
                final JSONObject issueJson = new JSONObject(json);
                issue.setId(issueJson.optInt("ID"));
                issue.setName(issueJson.optString("NAME"));
                issue.setMagazineId(issueJson.optLong("MAGAZINE_ID"));

                issue.setStoreGroups(issueJson.optString("PURCHASE_ITEM_VALUE"));
                issue.setCoverUrl(issueJson.optString("THUMB_PATH"));
                issue.setStatus(IssueStatus.fromValue(issueJson.optInt("NEW")));
                issue.setNavigationType(NavigationType.fromValue(issueJson.optInt("navigation_type")));
                issue.setUpToDate(false);
                issue.setVersion(issueJson.optString("VERSION"));
                issue.setDirection(ReadingDirection.fromValue(issueJson.optInt("READING_DIRECTION")));
                issue.setDate(issueJson.optString("DATE"));
                issue.setSize(issueJson.optLong("FILE_SIZE"));
                issues.add(issue);
                return issues;
            }
        } catch (Exception e) {
            Logger.log("JsonParser", "there was an exception parsing response", e);
        }
        return issues;
    }

    /**
     * Parses a JSON object and returns the magazines under the key matching listType: featured,
     * subscriptions, whatsnew, or magazines for SEARCH. Other list types, such as CATEGORY, give
     * an empty list, as does invalid JSON. A missing key yields optString's empty string, which
     * parseMagazines answers with an empty list.
     */
    public static ArrayList<Magazine> parseHomeSection(final String jsonValue, final Context context, final MagazineListType listType) {
        ArrayList<Magazine> items = new ArrayList<Magazine>();

        try {
            final JSONObject jsonObject = new JSONObject(jsonValue);
            switch (listType) {
                case FEATURED:
                    items.addAll(parseMagazines(jsonObject.optString("featured"), context));
                    break;
                case SUBSCRIPTION:
                    items.addAll(parseMagazines(jsonObject.optString("subscriptions"), context));
                    break;
                case WHATS_NEW:
                    items.addAll(parseMagazines(jsonObject.optString("whatsnew"), context));
                    break;
                case SEARCH:
                    items.addAll(parseMagazines(jsonObject.optString("magazines"), context));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log("JsonParser", "there was an exception parsing response", e);
        }
        return items;
    }

    /**
     * Expects a JSON array whose elements each carry a section key, checked in the order featured,
     * whatsnew, subscriptions, categories. Only the first matching key of an element is used, and
     * elements with none of them are skipped. Each fixed section becomes one group, while
     * categories can produce several groups, one per category object.
     */
    public static List parseHomeSections(final String json, final Context context) {
        List<MagazineGroup> groups = new ArrayList<>();

        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                final JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject.has("featured")) {
                    final MagazineGroup group = new MagazineGroup();
                    group.setListType(MagazineListType.FEATURED);
                    group.setMagazines(parseMagazines(jsonObject.optString("featured", ""), context));
                    groups.add(group);
                } else if (jsonObject.has("whatsnew")) {
                    final MagazineGroup group = new MagazineGroup();
                    group.setListType(MagazineListType.WHATS_NEW);
                    group.setMagazines(parseMagazines(jsonObject.optString("whatsnew", ""), context));
                    groups.add(group);
                } else if (jsonObject.has("subscriptions")) {
                    final MagazineGroup group = new MagazineGroup();
                    group.setListType(MagazineListType.SUBSCRIPTION);
                    group.setMagazines(parseMagazines(jsonObject.optString("subscriptions", ""), context));
                    groups.add(group);
                } else if (jsonObject.has("categories")) {
                    // The categories value may be an array of category objects or a single object;
                    // optString turns either into its JSON text, which is parsed again below.
                    final String categoriesJson = jsonObject.optString("categories", "");
                    if (categoriesJson.startsWith("[")) {
                        final JSONArray catArray = new JSONArray(categoriesJson);
                        for (int j = 0; j < catArray.length(); ++j) {
                            final JSONObject catObject = catArray.optJSONObject(j);
                            final MagazineGroup group = new MagazineGroup();
                            // The category ID is stored as the group's position.
                            group.setPosition(catObject.optInt("ID"));
                            group.setTitle(catObject.optString("NAME_EN"));
                            group.setSubtitle(catObject.optString("NAME_AR"));
                            group.setArabicTitle(catObject.optString("NAME_UR"));
                            group.setUrduTitle(catObject.optString("NAME_FR"));
                            group.setFrenchTitle(catObject.optString("NAME_FA"));
                            group.setListType(MagazineListType.CATEGORY);
                            // Each category's magazines go through parseMagazines, which returns
                            // an empty list when the key is missing.
                            group.setMagazines(parseMagazines(catObject.optString("magazines", ""), context));
                            groups.add(group);
                        }
                    } else {
                        final JSONObject catObject = new JSONObject(categoriesJson);
                        final MagazineGroup group = new MagazineGroup();
                        group.setPosition(catObject.optInt("ID"));
                        group.setTitle(catObject.optString("NAME_EN"));
                        group.setSubtitle(catObject.optString("NAME_AR"));
                        group.setArabicTitle(catObject.optString("NAME_UR"));
                        group.setUrduTitle(catObject.optString("NAME_FR"));
                        group.setFrenchTitle(catObject.optString("NAME_FA"));
                        group.setListType(MagazineListType.CATEGORY);
                        group.setMagazines(parseMagazines(catObject.optString("magazines", ""), context));
                        groups.add(group);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("JsonParser", "there was an exception parsing response", e);
        }
        return groups;
    }

    /**
     * Returns an empty list without parsing when the string is empty or null, or is the literal
     * text null or false. Otherwise it accepts an array of magazine objects or a single object and
     * parses each magazine's ISSUES value through parseIssues. On failure it logs both the
     * exception and the raw input.
     */
    public static List parseMagazines(final String json, final Context context) {
        final ArrayList<Magazine> magazines = new ArrayList<>();
        try {
            // For example "" and "false" both return an empty list here, while "{}" yields one
            // magazine with id 0, an empty name and no issues.
            if (!TextUtils.isEmpty(json) && !json.equals("null") && !json.equals("false")) {
                if (json.startsWith("[")) {
                    final JSONArray root = new JSONArray(json);
                    for (int count = 0; count < root.length(); ++count) {
                        final Magazine magazine = new Magazine();
                        final JSONObject current = root.optJSONObject(count);
                        magazine.setId(current.optInt("ID"));
                        magazine.setName(current.optString("NAME"));
                        magazine.setCategoryId(current.optLong("CATEGORY_ID"));
                        magazine.setIconUrl(current.optString("MAGAZINE_ICON_URL"));
                        magazine.setPurchaseGroupId(current.optString("STORE_GROUP_ID"));
                        magazine.setPackageName(current.optString("APK_PACKAGE_NAME"));
                        // Issues are nested as JSON text under ISSUES; an absent key gives an
                        // empty string, which parseIssues fails to parse, logs, and answers with
                        // an empty list.
                        magazine.setIssues(JsonParser.parseIssues(current.optString("ISSUES"), context));

                        magazines.add(magazine);
                    }
                    return magazines;
                } else {
                    final JSONObject current = new JSONObject(json);
                    final Magazine magazine = new Magazine();
                    magazine.setId(current.optInt("ID"));
                    magazine.setName(current.optString("NAME"));
                    magazine.setCategoryId(current.optLong("CATEGORY_ID"));
                    magazine.setIconUrl(current.optString("MAGAZINE_ICON_URL"));
                    magazine.setPurchaseGroupId(current.optString("STORE_GROUP_ID"));
                    magazine.setPackageName(current.optString("APK_PACKAGE_NAME"));
                    magazine.setIssues(JsonParser.parseIssues(current.optString("ISSUES"), context));

                    magazines.add(magazine);
                    return magazines;
                }

            }
        } catch (Exception e) {
            Logger.log("JsonParser", "there was an exception parsing response", e);
            Logger.log("JsonParser2", json);
        }
        return magazines;
    }

    /**
     * Reads the categories value of a JSON object, which may be an array or a single object; any
     * other type, such as a string, yields an empty list. It uses get and getJSONObject, so a
     * missing categories key or an array element that is not an object throws, is logged, and
     * leaves the categories parsed so far. Missing fields default to 0 or an empty string.
     */
    public static List parseCategories(final String json) {
        final List<CategoryItem> categories = new ArrayList<>();
        try {
            final JSONObject jsonObject = new JSONObject(json);

            final Object categoriesObject = jsonObject.get("categories");
            if (categoriesObject instanceof JSONArray) {
                final JSONArray catArray = ((JSONArray) categoriesObject);
                for (int count = 0; count < catArray.length(); ++count) {
                    final JSONObject catObject = catArray.getJSONObject(count);
                    final CategoryItem item = new CategoryItem();
                    item.setId(catObject.optLong("ID", 0L));
                    item.setName(catObject.optString("NAME_EN", ""));
                    item.setArabicName(catObject.optString("NAME_AR", ""));
                    item.setUrduName(catObject.optString("NAME_UR", ""));
                    item.setFrenchName(catObject.optString("NAME_FR", ""));
                    item.setPersianName(catObject.optString("NAME_FA", ""));
                    // CATORDER is kept on each item; the list itself stays in response order and
                    // is not sorted here.
                    item.setOrder(catObject.optInt("CATORDER", 0));
                    categories.add(item);
                }
                return categories;
            } else if (categoriesObject instanceof JSONObject) {
                final JSONObject catObject = ((JSONObject) categoriesObject);
                final CategoryItem item = new CategoryItem();
                item.setId(catObject.optLong("ID", 0L));
                item.setName(catObject.optString("NAME_EN", ""));
                item.setArabicName(catObject.optString("NAME_AR", ""));
                item.setUrduName(catObject.optString("NAME_UR", ""));
                item.setFrenchName(catObject.optString("NAME_FR", ""));
                item.setPersianName(catObject.optString("NAME_FA", ""));
                item.setOrder(catObject.optInt("CATORDER", 0));
                categories.add(item);
            }
        } catch (Exception e) {
            Logger.log(JsonParser.class.getSimpleName(), "exception parsing magazine categories", e);
        }
        return categories;
    }

    /**
     * Extracts the magazines key of a JSON object, the same path parseHomeSection takes for
     * SEARCH, and returns an empty list for invalid JSON or a missing key.
     */
    public static List parseMagazinesResponse(final String json, Context context) {
        final List<Magazine> magazines = new ArrayList<>();
        try {
            final JSONObject root = new JSONObject(json);
            magazines.addAll(parseMagazines(root.optString("magazines"), context));
        } catch (Exception e) {
            Logger.log("JsonParser", "there was an exception parsing response", e);
        }
        return magazines;
    }
}
