/*
 * Builds an Item from one feed entry. Required scalars are read by hand, and nested users,
 * comments, locations and photo arrays go to the calling context, so their mapping depends on the
 * adapters of that context's Gson. Optional parts use sentinels: a lone empty photo gives a null
 * photo list, an empty or NoLocation location gives a Location with id NoLocation, and a
 * plain-string topic gives a Circle holding only ids. Top-list shops go through a Gson with
 * ShopDeserializer, and shopid becomes an id-only Shop.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.helper.message.InnerImage;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.Location;
import cn.garromex.www0315cn.model.Shop;
import cn.garromex.www0315cn.model.TopList;
import cn.garromex.www0315cn.model.User;
import cn.garromex.www0315cn.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class ItemDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseItem(json, typeOfT, context);
    }

    public Item parseItem(JsonElement json, Type typeOfT, JsonDeserializationContext context) {


        JsonObject jsonObject = json.getAsJsonObject();
        String unionid = jsonObject.get("unionid").getAsString();
        String userid = jsonObject.get("userid").getAsString();
        String itemType = jsonObject.get("item_type").getAsString();
        String title = jsonObject.get("title").getAsString();
        String[] photoList;
        // photos is compared by its JSON text. Exactly one empty string, written as [""], means no
        // photos and leaves the list null; anything else is deserialized. Example: [] gives an
        // empty list, and ["a.jpg"] gives a list of one.
        if (!jsonObject.get("photos").toString().equals("[\"\"]")) {
            photoList = context.deserialize(jsonObject.get("photos"), String[].class);
        } else {
            photoList = null;
        }
        String photoCount = jsonObject.get("photos_count").getAsString();
        Location location = null;
        // An absent location key leaves location null. A value whose JSON text is an empty string
        // or the string NoLocation becomes a Location with id NoLocation. Anything else is
        // deserialized by the context.
        if (jsonObject.has("location")) {
            String locStr = jsonObject.get("location").toString();
            if (locStr == null || locStr.equals("\"\"") || locStr.equals("\"NoLocation\"")) {
                location = new Location();
                location.setId("NoLocation");
            } else {
                location = context.deserialize(jsonObject.get("location"), Location.class);
            }
        }
        ArrayList<Comment> comments_list = new ArrayList<>();
        if (jsonObject.has("comments_list")) {
            JsonArray comment_jArray = jsonObject.get("comments_list").getAsJsonArray();
            // Each comment gets view type 1, and its created value is rewritten through
            // TimeUtil.toMillis, the same conversion applied to the item's own created below.
            for (JsonElement comment : comment_jArray) {
                Comment mComment = context.deserialize(comment, Comment.class);
                mComment.setViewType(1);
                mComment.setCreated(Long.parseLong(TimeUtil.toMillis(mComment.getCreated() + "")));
                comments_list.add(mComment);
            }
        }
        ArrayList<User> upsList = new ArrayList<>();
        if (jsonObject.has("ups_list")) {
            // A ups_list that is present but not an array is ignored, leaving the list empty.
            if (jsonObject.get("ups_list").isJsonArray()) {
                JsonArray up_jArray = jsonObject.get("ups_list").getAsJsonArray();
                for (JsonElement up : up_jArray) {
                    User mUp = context.deserialize(up, User.class);
                    upsList.add(mUp);
                }
            }
        }
        JsonElement shopId = jsonObject.get("shopid");
        int ups_count = jsonObject.get("ups_count").getAsInt();
        int comments_count = jsonObject.get("comments_count").getAsInt();
        int shares_count = jsonObject.get("shares_count").getAsInt();
        int favoriteCount = jsonObject.get("favorites_count").getAsInt();
        int readingCount = jsonObject.get("readings_count").getAsInt();
        // getAsBoolean accepts a JSON boolean, or parses the text of any other primitive with
        // Boolean.parseBoolean. Example: the number 1 reads as false.
        boolean isTop = jsonObject.get("is_top").getAsBoolean();
        long created = Long.parseLong(TimeUtil.toMillis(jsonObject.get("created").getAsString()));

        User user = context.deserialize(jsonObject.get("user"), User.class);

        // content and content_images are optional. When absent they stay null, and the image list
        // is set to null rather than empty.
        String content = jsonObject.has("content") ? jsonObject.get("content").getAsString() : null;

        InnerImage[] contentImages = jsonObject.has("content_images") ? context.deserialize(jsonObject.get("content_images"), InnerImage[].class) : null;

        ArrayList<TopList> topLists = new ArrayList<>();
        // Each top-list entry must have title, content and photos; without photos, Arrays.asList
        // gets a null array and throws.
        if (jsonObject.has("toplists")) {
            JsonArray topListArray = jsonObject.get("toplists").getAsJsonArray();
            for (JsonElement topList : topListArray) {
                TopList list = new TopList();
                list.setTitle(topList.getAsJsonObject().get("title").getAsString());
                list.setContent(topList.getAsJsonObject().get("content").getAsString());
                list.setPhotoList(Arrays.asList((String[]) context.deserialize(topList.getAsJsonObject().get("photos"), String[].class)));
                Shop shop = null;
                if (topList.getAsJsonObject().has("shop")) {
                    // This Gson is rebuilt for each top-list entry that has a shop; entries
                    // without one store a null shop.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Shop.class, new ShopDeserializer());
                    Gson gson = gsonBuilder.create();
                    shop = gson.fromJson(topList.getAsJsonObject().get("shop"), Shop.class);
                }
                list.setShop(shop);
                topLists.add(list);
            }
        }

        Circle topic = null;
        if (jsonObject.has("topic")) {
            // A topic given as an object is deserialized by the context. Any other value is read
            // as the topic id, and the circle key must then be present to supply the parent id.
            if (jsonObject.get("topic").isJsonObject()) {
                topic = context.deserialize(jsonObject.get("topic"), Circle.class);
            }else{
                topic = new Circle();
                topic.setId(jsonObject.get("topic").getAsString());
                topic.setParentid(jsonObject.get("circle").getAsString());
            }
        }

        String redirect = jsonObject.has("topic") ? jsonObject.get("redirect_url").getAsString() : null;

        Item item = new Item();

        item.setUnionId(unionid);
        item.setItemTypeInServer(itemType);
        item.setTopic(topic);
        item.setTitle(title);
        item.setPhotoList(photoList == null ? null : Arrays.asList(photoList));
        item.setCommentList(comments_list);
        item.setUpCount(ups_count);
        item.setUpList(upsList);
        item.setCommentCount(comments_count);
        item.setShareCount(shares_count);
        item.setFavoriteCount(favoriteCount);
        item.setReadingCount(readingCount);
        item.setTop(isTop);
        item.setCreated(created);
        item.setUser(user);
        item.setLocation(location);
        item.setContent(content);
        item.setContentImageList(contentImages == null ? null : Arrays.asList(contentImages));
        item.setTopLists(topLists);
        item.setRedirectUrl(redirect);
        // An empty shopid means no shop. Otherwise a Shop holding only that id is attached.
        if (!shopId.getAsString().equals("")) {
            Shop shop = new Shop();
            shop.setUnionId(shopId.getAsString());
            item.setShop(shop);
        }
        return item;
    }
}
