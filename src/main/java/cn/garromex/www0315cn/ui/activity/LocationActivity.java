/*
 * Gets one location fix through the AMap location client and lists nearby points of interest, page
 * by page, below a fixed "no location" row. When the fix succeeds, the listener stores latitude,
 * longitude and city code and runs the first POI search. Each successful search appends its
 * results as Location rows and advances pageNum. Scrolling to the last row asks for the next page,
 * and the loading flag stops scrolling from starting a second search while one it started is still
 * running.
 */
package cn.garromex.www0315cn.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import cn.garromex.www0315cn.R;
import cn.garromex.www0315cn.adapter.LocationAdapter;
import cn.garromex.www0315cn.model.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

/**
 * 地图界面.
 */

public class LocationActivity extends BaseActivity {

  private RecyclerView recyclerView;

  private AMapLocationClient locationClient;
  private LocationAdapter adapter;
  private LinearLayoutManager layoutManager;
  /**
   * Index 0 holds the placeholder added in initAdapter; POI rows are only ever appended after it.
   */
  private ArrayList<Location> locations = new ArrayList<>();

  private double latitude;
  private double longitude;
  private String cityCode;

  /**
   * The next page to request; it starts at 1 and grows by one after each successful search.
   */
  private int pageNum = 1;
  /**
   * Set by a scroll-triggered search and cleared by the search listener on success or failure.
   */
  private boolean loading;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The location client starts first; initScrollListener needs the layout manager and adapter
    // that initAdapter creates.
    initLocation();
    initViews();
    initAdapter();
    initScrollListener();
  }

  void initLocation() {
    locationClient = new AMapLocationClient(getApplicationContext());
    AMapLocationClientOption option = new AMapLocationClientOption();
    // 设置定位模式为高精度模式
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

    // 设置返回地址信息
    option.setNeedAddress(true);

    // A single fix is enough, since one successful fix starts the page-1 search.
    option.setOnceLocation(true);

    if (option.isOnceLocationLatest()) {
      option.setOnceLocationLatest(true);
    }

    // 设置强制刷新WIFI
    option.setWifiActiveScan(true);

    // 设置不允许模拟位置
    option.setMockEnable(false);

    // 设置定位间隔,单位毫秒
    option.setInterval(2000);

    locationClient.setLocationOption(option);

    // 设置定位监听
    locationClient.setLocationListener(new AMapLocationListener() {
      @Override
      public void onLocationChanged(AMapLocation loc) {
        if (null != loc) {
          //解析定位结果
          if (loc.getErrorCode() == 0) {
            // The fix is kept in fields because every later page search reads it for the search
            // centre and the city.
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            cityCode = loc.getCityCode();

            // This is the page-1 search; it runs without setting loading.
            searchPois();

          } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + loc.getErrorCode() + ", errInfo:"
                    + loc.getErrorInfo());
          }
        }
      }
    });

    locationClient.startLocation();
  }

  private void initViews() {
    setContentView(R.layout.activity_location);
    recyclerView = (RecyclerView) findViewById(R.id.recycleview);
  }

  private void initAdapter() {
    // The placeholder row has view type 1 and empty fields, and is told apart from POI rows (view
    // type 2) by that type and by the id NoLocation.
    Location noLocation = new Location();
    noLocation.setName("");
    noLocation.setCoordinate("");
    noLocation.setAddress("");
    noLocation.setId("NoLocation");
    noLocation.setViewType(1);
    locations.add(noLocation);
    adapter = new LocationAdapter(context, locations);
    layoutManager = new LinearLayoutManager(context);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
  }

  private void initScrollListener() {
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // True when the last row is visible. Example: the placeholder plus 15 results makes 16
        // items, so the check passes once position 15 shows.
        if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
          // Pages past the first follow the fix's own search, which brings page 1.
          if (!loading && pageNum > 1) {
            loading = true;
            searchPois();
          }
        }
      }
    });
  }

  /**
   * 搜索周边地点。
   */
  private void searchPois() {
    PoiSearch.Query query = new PoiSearch.Query("",
			"汽车服务|汽车销售|汽车维修|摩托车服务|"
					+ "餐饮服务|购物服务|生活服务|体育休闲服务|"
					+ "医疗保健服务|住宿服务|风景名胜|商务住宅|"
					+ "政府机构及社会团体|科教文化服务|交通设施服务|"
					+ "金融保险服务|公司企业|道路附属设施|地名地址信息|"
					+ "公共设施",cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
    query.setPageSize(15);// 设置每页最多返回多少条poiItem
    query.setPageNum(pageNum);// 设置查询页码

    PoiSearch poiSearch = new PoiSearch(context, query);
    // The search is limited to 1000 metres around the stored fix.
    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));//设置周边搜索的中心点以及区域

    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
      @Override
      public void onPoiSearched(PoiResult poiResult, int i) {
        // A failed search (any code but 1000) brings no result: the next scroll asks again.
        if (i != 1000) {
          loading = false;
          return;
        }
        // Advanced only on success. Example: page 1 succeeds, pageNum becomes 2, and the next
        // scroll to the end asks for page 2.
        pageNum++;
        ArrayList<PoiItem> items = poiResult.getPois();
        // Results are appended, never replaced, so earlier pages stay in the list.
        for (int j = 0; j < items.size(); j++) {
          Location location = toLocation(items.get(j));
          locations.add(location);
        }
        adapter.notifyDataSetChanged();
        loading = false;
      }

      @Override
      public void onPoiItemSearched(final PoiItem poiItem, int i) {

      }
    });

    poiSearch.searchPOIAsyn();
  }

  /**
   * Maps one POI to a row of view type 2; the coordinate is kept as the text form of its
   * LatLonPoint.
   */
  private Location toLocation(PoiItem poiItem) {
    Location location = new Location();
    location.setId(poiItem.getPoiId());
    location.setViewType(2);
    location.setName(poiItem.getTitle());
    location.setAddress(poiItem.getSnippet());
    location.setCoordinate(poiItem.getLatLonPoint().toString());

    return location;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the location client created in initLocation.
    locationClient.onDestroy();
  }

}
