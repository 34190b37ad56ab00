/*
 * Gson deserializer for an item list reply that also merges local state into each item. Before
 * each parse it reloads the liked IDs and followed user IDs from the local database, then marks
 * every parsed Item as liked when its union ID is in the liked set and marks its user as followed
 * when that user's ID is in the following set. Items themselves are parsed with ItemDeserializer
 * through a separate Gson. The result goes into ApiResponseObj as a List<Item> on status 0.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.CustomApplication;
import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ItemListDeserializer implements JsonDeserializer {

    /**
     * Snapshot of locally liked IDs, cleared and refilled at the start of every parse.
     */
    private List<String> upIds = new ArrayList<>();
    /**
     * Snapshot of followed user IDs, cleared and refilled at the start of every parse.
     */
    private List<String> followingIds = new ArrayList<>();
    private UpDao upDao;
    private FollowDao followDao;

    /**
     * Opens the DAOs on the application's database, so the deserializer can only be created once
     * CustomApplication's database is available.
     */
    public ItemListDeserializer() {
        super();
        upDao = new UpDao(CustomApplication.getDatabase());
        followDao = new FollowDao(CustomApplication.getDatabase());
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        return parseResponse(json, typeOfT, context);
    }

    public ApiResponseObj parseResponse(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {
        // Reloading on every parse means likes or follows stored since the previous parse are
        // reflected in the flags.
        upIds.clear();
        upIds.addAll(upDao.getAll());

        followingIds.clear();
        followingIds.addAll(followDao.getUserIds());

        JsonObject o = json.getAsJsonObject();
        int status = o.get("status").getAsInt();
        String error = o.get("error").getAsString();

        ApiResponseObj ro = new ApiResponseObj();
        ro.setStatus(status);
        ro.setError(error);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.class, new ItemDeserializer());
        Gson gson = gsonBuilder.create();
        if (status == 0) {
            List<Item> items = new ArrayList<Item>();
            JsonArray array = o.get("data").getAsJsonArray();
            for (JsonElement ele : array) {
                Item item = gson.fromJson(ele, Item.class);
                // Both branches set the flag, so a stale value from ItemDeserializer is always
                // overwritten; e.g. an item whose union ID is in upIds gets hasUp true, any other
                // gets false.
                if (upIds.contains(item.getUnionId())) {
                    item.setHasUp(true);
                } else {
                    item.setHasUp(false);
                }
                // Each item must carry a user, which is read without a null check.
                if (followingIds.contains(item.getUser().getUserid())) {
                    item.getUser().setFollow(true);
                } else {
                    item.getUser().setFollow(false);
                }
                items.add(item);
            }
            ro.setData(items);
        } else if (status == -2) {
            ro.setData(null);
        }
        return ro;
    }
}
