/*
 * Runs the app's Gson deserializers on JSON shaped like server answers and checks the model
 * objects they build. parse registers one deserializer for ApiResponseObj, turns the single-quoted
 * fixtures into real JSON, and returns the envelope's data cast to whatever type the caller
 * assigns it to. ok wraps a payload in a status 0 envelope. The list test seeds the like and
 * follow tables first, because the list parser reads those tables to set flags on each item.
 */
package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.helper.deserializer.ApiLoginResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemDetailDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemListDeserializer;
import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.User;

/** The app's parsers on answers shaped as the server gives them (single quotes stand for double). */
public class DeserializerTest extends AppTest {
    /**
     * A business user fixture. user_type 1 is what the list test expects to map to
     * User.TYPE_USER_BUSINESS. ITEM nests this user three times: as the item's author, as the
     * comment's author and as the one liker.
     */
    static final String USER = "{'userid':'u2','nickname':'老街','avatar':'a.png','signature':'s','sex':1,'cover':'c.png',"
            + "'user_type':1,'is_auth':1,'vip_type':1,'auth':[{'photo':'p.png','title':'认证商家'}],'fans_count':2,'follow_count':0}";
    /**
     * A full Dynamic item whose created values are in seconds. The test expects 1700000000 to come
     * back as 1700000000000 milliseconds on both the item and its comment.
     */
    static final String ITEM = "{'unionid':'d1','userid':'u2','item_type':'Dynamic','title':'早餐','photos':['a.png','b.png'],"
            + "'photos_count':2,'location':{'id':'L1','name':'老街','address':'12号','coordinate':'1,2'},"
            + "'comments_list':[{'id':'m1','itemid':'d1','userid':'u2','content':'好吃','created':1700000000,'ups':3,'user':" + USER + "}],"
            + "'ups_list':[" + USER + "],'shopid':'','ups_count':1,'comments_count':1,'shares_count':0,'favorites_count':0,"
            + "'readings_count':0,'is_top':true,'created':1700000000,'user':" + USER + ","
            + "'topic':{'id':'t11','ctname':'早餐','parentid':'c1'},'redirect_url':'http://p/w1.html'}";

    @SuppressWarnings("unchecked")
    static <T> T parse(JsonDeserializer<?> parser, String json) {
        // Only the ApiResponseObj type gets the given adapter, so that one deserializer parses
        // both the envelope and its data. Because every single quote is swapped, fixture text must
        // never contain a literal single quote.
        ApiResponseObj answer = new GsonBuilder().registerTypeAdapter(ApiResponseObj.class, parser).create()
                .fromJson(json.replace('\'', '"'), ApiResponseObj.class);
        // The cast is unchecked, so a wrong target type only fails later as a ClassCastException
        // where the caller uses the value.
        return (T) answer.getData();
    }

    static String ok(String data) {
        return "{'status':0,'error':'','data':" + data + "}";
    }

    @Test
    public void itemListsMarkLikesAndFollowsFromTheLocalTables() {
        // d1 is marked liked and u2 followed in the local tables before parsing. The first item
        // must therefore come back with isHasUp true and its author's isFollow true.
        new UpDao(CustomApplication.getDatabase()).addAll(Arrays.asList("d1"));
        new FollowDao(CustomApplication.getDatabase()).addAll(Arrays.asList(CoreTest.user("u2", "")));
        // The second item is derived from ITEM by replacing fields: id d2, a photo list holding
        // one empty string, a location given as the plain string NoLocation, shopid s1 and author
        // u3. It is therefore neither liked nor written by a followed user.
        String textOnly = ITEM.replace("'d1'", "'d2'").replace("['a.png','b.png']", "['']")
                .replace("{'id':'L1','name':'老街','address':'12号','coordinate':'1,2'}", "'NoLocation'")
                .replace("'shopid':''", "'shopid':'s1'").replace("'user':" + USER, "'user':" + USER.replace("'u2'", "'u3'"));
        List<Item> items = parse(new ItemListDeserializer(), ok("[" + ITEM + "," + textOnly + "]"));

        Item dynamic = items.get(0);
        assertEquals(1, dynamic.getItemTypeWithInt());
        assertEquals(Arrays.asList("a.png", "b.png"), dynamic.getPhotoList());
        assertEquals(1700000000000L, dynamic.getCreated());
        assertEquals(1700000000000L, dynamic.getCommentList().get(0).getCreated());
        assertEquals("老街", dynamic.getLocation().getName());
        assertEquals("c1", dynamic.getTopic().getParentid());
        assertEquals("http://p/w1.html", dynamic.getRedirectUrl());
        assertEquals("认证商家", dynamic.getUser().getAuthList().get(0).getTitle());
        assertEquals(User.TYPE_USER_BUSINESS, dynamic.getUser().getUserType());
        assertTrue(dynamic.isTop());
        assertTrue(dynamic.isHasUp());
        assertTrue(dynamic.getUser().isFollow());

        Item textItem = items.get(1);
        // A photo list holding one empty string is expected to parse to null, not to a one-element
        // list.
        assertNull(textItem.getPhotoList());
        // The bare string location is expected to become a location object whose id is that
        // string.
        assertEquals("NoLocation", textItem.getLocation().getId());
        // A non-empty shopid is expected to produce a shop item whose union id is the shop id.
        assertEquals("s1", textItem.getShop().getUnionId());
        assertFalse(textItem.isHasUp());
        assertFalse(textItem.getUser().isFollow());
    }

    @Test
    public void aDetailWithoutContentHasNoTextAndAGoneOneParsesToNothing() {
        // The detail fixture has no content field, and the parser must give an empty string rather
        // than null.
        assertEquals("", ((Item) parse(new ItemDetailDeserializer(), ok("{'item':" + ITEM + "}"))).getContent());
        // A non-zero status with null data makes parse return null instead of throwing.
        assertNull(parse(new ItemDetailDeserializer(), "{'status':-2,'error':'gone','data':null}"));
    }

    @Test
    public void aLoginWithANullCoverParses() {
        // cover is null and auth is an empty array here, and the login parser must accept both.
        String login = "{'userid':'u9','avatar':'a.png','nickname':'小九','status':0,'signature':'','qq_openid':'q',"
                + "'wechat_openid':'','wechat_unionid':'','weibo_token':'','weibo_uid':'','mobile':'','user_type':0,"
                + "'is_auth':0,'cover':null,'auth':[]}";
        ApiLoginObj parsed = parse(
                new ApiLoginResponseDeserializer(), ok(login));
        assertEquals("u9", parsed.getUserid());
    }
}
