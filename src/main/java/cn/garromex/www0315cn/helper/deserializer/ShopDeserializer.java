/*
 * Builds a Shop from a JSON object, requiring every listed key and copying contact into the tel
 * field. created is read straight as a long, without the TimeUtil conversion that other
 * deserializers apply. location is either an object deserialized by the calling context, or any
 * other value whose string becomes the id of an otherwise empty Location.
 */
package cn.garromex.www0315cn.helper.deserializer;

import cn.garromex.www0315cn.model.Location;
import cn.garromex.www0315cn.model.Shop;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ShopDeserializer implements  JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseShop(json, typeOfT, context);
    }


    public Shop parseShop(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        String title = jsonObject.get("title").getAsString();
        String thumb = jsonObject.get("thumb").getAsString();
        String description = jsonObject.get("description").getAsString();
        int avgcost = jsonObject.get("avgcost").getAsInt();
        String shopType = jsonObject.get("shoptype").getAsString();
        String address = jsonObject.get("address").getAsString();
        String contact = jsonObject.get("contact").getAsString();
        String shop_hours = jsonObject.get("shop_hours").getAsString();
        long created = jsonObject.get("created").getAsLong();
        Location location = null;
        // location must be present: a missing key gives null, and isJsonObject throws. Example:
        // "NoLocation" yields a Location with id NoLocation, while a JSON null makes getAsString
        // throw.
        if (!jsonObject.get("location").isJsonObject()) {
            location = new Location();
            location.setId(jsonObject.get("location").getAsString());
        } else {
            location = context.deserialize(jsonObject.get("location"), Location.class);
        }
        Shop shop = new Shop();
        shop.setTitle(title);
        shop.setAddress(address);
        shop.setThumb(thumb);
        shop.setAvgCost(avgcost);
        shop.setShopType(shopType);
        shop.setTel(contact);
        shop.setShopHours(shop_hours);
        shop.setCreated(created);
        shop.setDescription(description);
        shop.setLocation(location);

        return shop;
    }
}
