package cn.garromex.www0315cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.garromex.www0315cn.db.dao.FollowDao;
import cn.garromex.www0315cn.db.dao.UpDao;
import cn.garromex.www0315cn.helper.deserializer.ApiLoginResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ApiMapResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ApiPublishDataResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ApiSearchResultListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ApiUpReplySystemMsgListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.AppCoverDeserializer;
import cn.garromex.www0315cn.helper.deserializer.CircleListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.CommentListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemDetailDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ItemListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ReplySystemMsgFullListResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.ReplySystemMsgListResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.SliderResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.StringListResponseDeserializer;
import cn.garromex.www0315cn.helper.deserializer.UpListDeserializer;
import cn.garromex.www0315cn.helper.deserializer.UserListResponseDeserializer;
import cn.garromex.www0315cn.helper.message.ApiLoginObj;
import cn.garromex.www0315cn.helper.message.ApiPublishDataObj;
import cn.garromex.www0315cn.helper.message.ApiResponseObj;
import cn.garromex.www0315cn.model.AppCover;
import cn.garromex.www0315cn.model.Circle;
import cn.garromex.www0315cn.model.Comment;
import cn.garromex.www0315cn.model.Item;
import cn.garromex.www0315cn.model.SearchResult;
import cn.garromex.www0315cn.model.Slider;
import cn.garromex.www0315cn.model.Up;
import cn.garromex.www0315cn.model.UpReplySystemMsg;
import cn.garromex.www0315cn.model.User;

/** The app's parsers on answers shaped as the server gives them (single quotes stand for double). */
public class DeserializerTest extends AppTest {
    static final String USER = "{'userid':'u2','nickname':'老街','avatar':'a.png','signature':'s','sex':1,'cover':'c.png',"
            + "'user_type':1,'is_auth':1,'vip_type':1,'auth':[{'photo':'p.png','title':'认证商家'}],'fans_count':2,'follow_count':0}";
    static final String ITEM = "{'unionid':'d1','userid':'u2','item_type':'Dynamic','title':'早餐','photos':['a.png','b.png'],"
            + "'photos_count':2,'location':{'id':'L1','name':'老街','address':'12号','coordinate':'1,2'},"
            + "'comments_list':[{'id':'m1','itemid':'d1','userid':'u2','content':'好吃','created':1700000000,'ups':3,'user':" + USER + "}],"
            + "'ups_list':[" + USER + "],'shopid':'','ups_count':1,'comments_count':1,'shares_count':0,'favorites_count':0,"
            + "'readings_count':0,'is_top':true,'created':1700000000,'user':" + USER + ","
            + "'topic':{'id':'t11','ctname':'早餐','parentid':'c1'},'redirect_url':'http://p/w1.html'}";

    @SuppressWarnings("unchecked")
    static <T> T parse(JsonDeserializer<?> parser, String json) {
        ApiResponseObj answer = new GsonBuilder().registerTypeAdapter(ApiResponseObj.class, parser).create()
                .fromJson(json.replace('\'', '"'), ApiResponseObj.class);
        return (T) answer.getData();
    }

    static String ok(String data) {
        return "{'status':0,'error':'','data':" + data + "}";
    }

    @Test
    public void itemListsMarkLikesAndFollowsFromTheLocalTables() {
        new UpDao(CustomApplication.getDatabase()).addAll(Arrays.asList("d1"));
        new FollowDao(CustomApplication.getDatabase()).addAll(Arrays.asList(CoreTest.user("u2", "")));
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
        assertNull(textItem.getPhotoList());
        assertEquals("NoLocation", textItem.getLocation().getId());
        assertTrue(textItem.getShop() != null);
        assertFalse(textItem.isHasUp());
        assertFalse(textItem.getUser().isFollow());
    }

    @Test
    public void itemDetailCarriesContentImagesAndTopLists() {
        String detail = ITEM.replace("'Dynamic'", "'TopList'").replace("'is_top':true", "'is_top':false,'content':'<p>x</p>',"
                + "'content_images':[{'src':'i.png','pixel':'640*480','ref':'r'}],'toplists':[{'title':'第一','content':'好',"
                + "'photos':['t.png'],'shop':{'title':'小馆','thumb':'s.png','description':'d','avgcost':60,'shoptype':'烧烤',"
                + "'address':'老街','contact':'1','shop_hours':'9-5','created':1700000000,'location':'L1'}}]");
        Item item = parse(new ItemDetailDeserializer(), ok("{'item':" + detail + "}"));
        assertEquals(4, item.getItemTypeWithInt());
        assertEquals("<p>x</p>", item.getContent());
        assertEquals(640, item.getContentImageList().get(0).getImageSize()[0]);
        assertEquals("小馆", item.getTopLists().get(0).getShop().getTitle());
        assertNull(parse(new ItemDetailDeserializer(), "{'status':-2,'error':'gone','data':null}"));
    }

    @Test
    public void circlesWithTheirTopics() {
        String topic = "{'id':'t11','ctname':'早餐','ctphoto':'p','items_count':1,'joins_count':0,'status':1,'parentid':'c1',"
                + "'listorder':1,'coverphoto':'c','description':'d','created':1700000000}";
        String circle = topic.replace("'parentid':'c1'", "'parentid':'0'").replace("'t11'", "'c1'")
                .replace("}", ",'topics':[" + topic + "]}");
        List<Circle> circles = parse(new CircleListDeserializer(), ok("[" + circle + "]"));
        assertEquals("c1", circles.get(0).getId());
        assertEquals("t11", circles.get(0).getTopicList().get(0).getId());
        assertEquals(1700000000000L, circles.get(0).getCreated());
    }

    @Test
    public void commentsUpsUsersAndIdLists() {
        List<Comment> comments = parse(new CommentListDeserializer(), ok("{'comments_list':[{'id':'m1','itemid':'d1','userid':'u2',"
                + "'content':'好吃','created':1700000000,'ups':3,'user':" + USER + "}]}"));
        assertEquals("好吃", comments.get(0).getContent());
        assertEquals(1, comments.get(0).getViewType());
        assertEquals(1700000000000L, comments.get(0).getCreated());

        List<Up> ups = parse(new UpListDeserializer(), ok("[{'created':1700000000,'user':" + USER + "}]"));
        assertEquals("老街", ups.get(0).getUser().getNickname());
        assertEquals(1700000000000L, ups.get(0).getCreated());

        List<User> users = parse(new UserListResponseDeserializer(), ok("[" + USER + "]"));
        assertEquals(2, users.get(0).getFansCount());
        List<String> ids = parse(new StringListResponseDeserializer(), ok("['d1','d2']"));
        assertEquals(Arrays.asList("d1", "d2"), ids);
    }

    @Test
    public void loginAnswerMakesTheUser() {
        ApiLoginObj login = parse(new ApiLoginResponseDeserializer(), ok("{'userid':'u4','avatar':'a','nickname':'新人','status':0,"
                + "'signature':'s','qq_openid':'q','wechat_openid':'','wechat_unionid':'','weibo_token':'','weibo_uid':'','mobile':'',"
                + "'user_type':0,'is_auth':1,'cover':'c','auth':[{'photo':'p','title':'达人'}]}"));
        User user = ApiLoginObj.makeUser(login);
        assertEquals("u4", user.getUserid());
        assertEquals("新人", user.getNickname());
        assertEquals("c", user.getCover());
        assertEquals(User.TYPE_USER_AUTH, user.getIsAuth());
        assertEquals("达人", user.getAuthList().get(0).getTitle());
    }

    @Test
    public void noticesOfTheThreeKinds() {
        String common = "'id':'n1','itemid':'d1','content':'好吃','userid':'u2','targetid':'u1','created':1700000000,";
        List<UpReplySystemMsg> comments = parse(new ApiUpReplySystemMsgListDeserializer(), ok("[{" + common
                + "'item_owner':'u1','ups':0,'status':1,'itemOwner':" + USER.replace("'u2'", "'u1'") + ",'fromUser':" + USER
                + ",'item':" + ITEM + "}]"));
        assertEquals("好吃", comments.get(0).getContent());
        assertEquals("d1", comments.get(0).getItem().getUnionId());
        assertEquals("u1", comments.get(0).getItem().getUser().getUserid());

        List<UpReplySystemMsg> ups = parse(new ReplySystemMsgFullListResponseDeserializer(), ok("[{" + common
                + "'itemOwner':" + USER + ",'fromUser':" + USER + ",'item':" + ITEM + "}]"));
        assertEquals("老街", ups.get(0).getFromUser().getNickname());

        List<UpReplySystemMsg> system = parse(new ReplySystemMsgListResponseDeserializer(), ok("[{'id':'n2','content':'推荐',"
                + "'userid':'0','unionid':'a1','item_type':'Article','created':1700000000}]"));
        assertEquals("a1", system.get(0).getItemid());
        assertEquals("Article", system.get(0).getItemTypeFromServer());
    }

    @Test
    public void coverSlidersCountsSearchAndPublishAnswers() {
        AppCover cover = parse(new AppCoverDeserializer(), ok("{'coverphoto':'c.png','opendata':'http://p','title':'t','opentype':'webView'}"));
        assertEquals("webView", cover.getOpenType());

        List<Slider> sliders = parse(new SliderResponseDeserializer(), ok("[{'id':'s1','title':'t','thumb':'s.png','itemid':'d1',"
                + "'sort':'1','item':" + ITEM + "}]"));
        assertEquals("d1", sliders.get(0).getItem().getUnionId());

        HashMap<String, Double> counts = parse(new ApiMapResponseDeserializer(), ok("{'Up':1,'Comment':2,'System':0}"));
        assertEquals(2, counts.get("Comment").intValue());

        List<SearchResult> results = parse(new ApiSearchResultListDeserializer(), ok("[{'type':'user','unionid':'u2',"
                + "'nickname':'老街','avatar':'a','fans_count':2,'follow_count':0}]"));
        assertEquals("u2", results.get(0).getUnionId());

        ApiPublishDataObj published = parse(new ApiPublishDataResponseDeserializer(), ok("{'unionid':'n5','local_uniqid':'17'}"));
        assertEquals("n5", published.getUnionid());
    }
}
