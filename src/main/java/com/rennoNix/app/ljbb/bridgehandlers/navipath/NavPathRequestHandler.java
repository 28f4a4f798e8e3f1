/*
 * Lets the web page open an installed map app at a target point. handler checks latitude,
 * longitude and coordtype, then builds an ActionSheetDialog with one entry for each installed app
 * among Baidu, Gaode, Tencent and Google. If none is installed, it replies -2 straight away.
 * Picking an entry records a tag in mapType and converts the point through PositionUtil: BD-09 for
 * Baidu and GCJ-02 for the others. The entry then starts that app's URI intent, which replies with
 * the tag, or -4 if the launch throws. The dialog's completion callback replies -3 for any type
 * other than 1.
 */
package com.rennoNix.app.ljbb.bridgehandlers.navipath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rennoNix.app.ljbb.jsbridge.BaseBridgeHander;
import com.rennoNix.app.ljbb.utils.Gps;
import com.rennoNix.app.ljbb.utils.PositionUtil;
import com.rennoNix.app.ljbb.view.ActionSheetDialog;

import java.util.HashMap;
import java.util.Map;

public class NavPathRequestHandler extends BaseBridgeHander {
    private static NavPathRequestHandler instance;
    private NavPathRequestHandler(Context context) {
        super(context);
    }
    public static NavPathRequestHandler getInstance(Context context, boolean mustRecreate){
        if(instance==null||mustRecreate){
            synchronized (NavPathRequestHandler.class){
                if(instance==null||mustRecreate){
                    instance = new NavPathRequestHandler(context);
                }
            }
        }
        return instance;
    }
    private String LOCATE_COORDTYPE = "coordtype";
    private String LOCATE_ADDRESS = "locationAddress";
    private String LOCATE_NAME = "locationName";
    private String LOCATE_LAT = "latitude";
    private String LOCATE_LNG = "longitude";

    /**
     * Tag of the picked app (1 Baidu, 2 Gaode, 3 Google, 4 Tencent), which returnSuccessResult
     * sends back.
     */
    int mapType = -1;
    @Override
    public void handler(final Map<String, String> params) {
        // Reset before the sheet is built, so only a pick made for this request sets the tag.
        mapType = -1;
        if(params.get(LOCATE_LAT)==null){
            //纬度不存在
            returnResultMsg(RESULT_FAIL,null);
            return;
        }else{
            try {
                // Latitude must parse and lie within 0 to 90. So 39.9 passes, while -33.8 fails,
                // and a non-number such as abc fails through the catch. Each of these replies -1.
                Double latInfo = Double.parseDouble(params.get(LOCATE_LAT));
                if(latInfo==null||latInfo<0||latInfo>90){
                    returnResultMsg(RESULT_FAIL,null);
                    return;
                }
            } catch (Exception e) {
                //格式不对
                returnResultMsg(RESULT_FAIL,null);
                return;
            }
        }
        if(params.get(LOCATE_LNG)==null){
            //经度不存在
            returnResultMsg(RESULT_FAIL,null);
            return;
        }else{
            try {
                // Longitude is bounded the same way to 0 to 180: 116.4 passes and -74.0 replies
                // -1.
                Double lngInfo = Double.parseDouble(params.get(LOCATE_LNG));
                if(lngInfo==null||lngInfo<0||lngInfo>180){
                    returnResultMsg(RESULT_FAIL,null);
                    return;
                }
            } catch (Exception e) {
                //格式不对
                returnResultMsg(RESULT_FAIL,null);
                return;
            }
        }
        //目标名称和地址
        String title = params.get(LOCATE_NAME);
        // A missing or empty name or address becomes an empty string. The Baidu URI then leaves it
        // out, and the Tencent URI puts in a default.
        if(TextUtils.isEmpty(title)){
            title = "";
        }
        String content = params.get(LOCATE_ADDRESS);
        if(TextUtils.isEmpty(content)){
            content = "";
        }
        // Final copies so the click listeners below can read them after handler returns.
        final String fTitle = title;
        final String fContent = content;
        String coordType = params.get(LOCATE_COORDTYPE);
        if(coordType==null){
            coordType = "WGS-84";
        }
        // Only these six spellings, compared without case, are accepted; anything else replies -1
        // and no dialog appears.
        if(!coordType.equalsIgnoreCase("WGS-84")&&
                !coordType.equalsIgnoreCase("WGS84")&&
                !coordType.equalsIgnoreCase("GCJ02")&&
                !coordType.equalsIgnoreCase("GCJ-02")&&
                !coordType.equalsIgnoreCase("BD-09")&&
                !coordType.equalsIgnoreCase("BD09")){
            returnResultMsg(RESULT_FAIL,null);
        }else {
            //检验目标经纬度
            try {
                Double dLat = Double.parseDouble(params.get(LOCATE_LAT));
                Double dLng = Double.parseDouble(params.get(LOCATE_LNG));
                // A trial conversion to the default system rejects a point PositionUtil cannot
                // handle before any dialog is shown. The parsed values are not kept, and each
                // click listener parses the strings again.
                if(PositionUtil.toDefaultGps(coordType,dLat,dLng)==null){
                    returnResultMsg(RESULT_FAIL, null);
                    return;
                }
            } catch (Exception e) {
                returnResultMsg(RESULT_FAIL, null);
                return;
            }
            final String fCoordType = coordType;
            ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setOnDialogCancelListener(new ActionSheetDialog.OnDialogCancelListener() {
                        @Override
                        public void onComplete(int type) {
                            // Any completion type except 1 replies -3. For type 1 this listener
                            // sends nothing.
                            if(type!=1){
                                //返回cancel
                                returnResultMsg(RESULT_CANCEL,null);
                            }
                        }
                    });
            //检验是否含有百度地图，含有则可以用百度地图导航
            int canUseMapAcc = 0;
            if(checkBaiDuMapCanUse()){
                canUseMapAcc++;
                dialog.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mapType = 1;
                                //转换为百度地图的经纬度 来自 WGS-84   GCJ02 BD-09
                                Double dLat = Double.parseDouble(params.get(LOCATE_LAT));
                                Double dLng = Double.parseDouble(params.get(LOCATE_LNG));

                                Gps baiduGps;
                                // Baidu takes BD-09, so WGS-84 and GCJ-02 input are converted, and
                                // BD-09 input is passed on as given.
                                if(fCoordType.equalsIgnoreCase("WGS-84")||fCoordType.equalsIgnoreCase("WGS84")){
                                    baiduGps = PositionUtil.gps84_To_bd09(dLat, dLng);
                                }else if(fCoordType.equalsIgnoreCase("GCJ02")||fCoordType.equalsIgnoreCase("GCJ-02")){
                                    baiduGps = PositionUtil.gcj02_To_Bd09(dLat,dLng);
                                }else{
                                    baiduGps = new Gps(dLat,dLng);
                                }
                                // Coordinates are turned into strings by concatenation, e.g.
                                // 39.915 becomes "39.915".
                                baiDuPoint(fTitle, fContent,baiduGps.getWgLat()+"",baiduGps.getWgLon()+"");
                            }
                        });
            }
            if(checkGaoDeMapCanUse()){
                canUseMapAcc++;
                dialog.addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mapType = 2;
                                Double dLat = Double.parseDouble(params.get(LOCATE_LAT));
                                Double dLng = Double.parseDouble(params.get(LOCATE_LNG));

                                Gps targetGps;
                                // Gaode takes GCJ-02, so WGS-84 and BD-09 input are converted, and
                                // GCJ-02 is used as given.
                                if(fCoordType.equalsIgnoreCase("WGS-84")||fCoordType.equalsIgnoreCase("WGS84")){
                                    targetGps = PositionUtil.gps84_To_Gcj02(dLat,dLng);
                                }else if(fCoordType.equalsIgnoreCase("GCJ02")||fCoordType.equalsIgnoreCase("GCJ-02")){
                                    targetGps = new Gps(dLat,dLng);
                                }else{
                                    targetGps = PositionUtil.bd09_To_Gcj02(dLat,dLng);
                                }
                                // The address is not passed on; gaoDePoint builds its URI from
                                // latitude and longitude only.
                                gaoDePoint(fTitle,targetGps.getWgLat()+"",targetGps.getWgLon()+"");
                            }
                        });
            }
            if(checkTencentMapCanUse()){
                canUseMapAcc++;
                dialog.addSheetItem("腾讯地图", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mapType = 4;
                                Double dLat = Double.parseDouble(params.get(LOCATE_LAT));
                                Double dLng = Double.parseDouble(params.get(LOCATE_LNG));

                                Gps targetGps;
                                if(fCoordType.equalsIgnoreCase("WGS-84")||fCoordType.equalsIgnoreCase("WGS84")){
                                    // Tencent gets GCJ-02 coordinates, converted exactly as for
                                    // the Gaode entry.
                                    targetGps = PositionUtil.gps84_To_Gcj02(dLat,dLng);
                                }else if(fCoordType.equalsIgnoreCase("GCJ02")||fCoordType.equalsIgnoreCase("GCJ-02")){
                                    targetGps = new Gps(dLat,dLng);
                                }else{
                                    targetGps = PositionUtil.bd09_To_Gcj02(dLat,dLng);
                                }
                                tencentPoint(fTitle,fContent,targetGps.getWgLat()+"",targetGps.getWgLon()+"");
                            }
                        });
            }
            if(checkGoogleMapCanUse()){
                canUseMapAcc++;
                dialog.addSheetItem("google地图", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                mapType = 3;
                                Double dLat = Double.parseDouble(params.get(LOCATE_LAT));
                                Double dLng = Double.parseDouble(params.get(LOCATE_LNG));

                                Gps targetGps;
                                // Google gets GCJ-02 as well; only the coordinates reach
                                // googleNavi, not the name or address.
                                if(fCoordType.equalsIgnoreCase("WGS-84")||fCoordType.equalsIgnoreCase("WGS84")){
                                    targetGps = PositionUtil.gps84_To_Gcj02(dLat,dLng);
                                }else if(fCoordType.equalsIgnoreCase("GCJ02")||fCoordType.equalsIgnoreCase("GCJ-02")){
                                    targetGps = new Gps(dLat,dLng);
                                }else{
                                    targetGps = PositionUtil.bd09_To_Gcj02(dLat,dLng);
                                }
                                googleNavi(targetGps.getWgLat()+"",targetGps.getWgLon()+"");
                            }
                        });
            }
            // With no installed app, reply -2 at once and never show the dialog.
            if(canUseMapAcc==0){
                returnResultMsg(RESULT_NO_AVAILABLE_MAP,null);
            }else{
                dialog.show();
            }
        }
    }
    //检测地图应用是否安装

    /**
     * 百度地图
     */
    public boolean checkBaiDuMapCanUse(){
        // MapUtils.isAvailable decides from the context whether the given app can be used, and the
        // result controls whether its entry is added to the sheet.
        return MapUtils.isAvailable(context, MapUtils.BaiDuMap);
    }
    /**
     * 高德地图
     */
    public boolean checkGaoDeMapCanUse(){
        return MapUtils.isAvailable(context, MapUtils.GaoDeMap);
    }
    /**
     * 腾讯地图
     */
    public boolean checkTencentMapCanUse(){
        return MapUtils.isAvailable(context, MapUtils.TencentMap);
    }
    /**
     * 谷歌地图
     */
    public boolean checkGoogleMapCanUse(){
        return MapUtils.isAvailable(context, MapUtils.GoogleMap);
    }

    /**
     * Negative codes for this handler: -1 bad input, -2 no usable map app, -3 dialog closed
     * without a pick, -4 launching the app threw.
     */
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_NO_AVAILABLE_MAP = -2;
    public static final int RESULT_CANCEL = -3;
    public static final int RESULT_ERROR = -4;

    /** 
     * 通过坐标进行路径规划
     * @param title  地点名称
     * @param content 地址
     * @param endLocateLat 终点纬度
     * @param endLocateLng 终点经度
     */
    public void baiDuPoint(String title, String content, String endLocateLat, String endLocateLng){
        //如果纬度为空，返回-1
        if(TextUtils.isEmpty(endLocateLat)||TextUtils.isEmpty(endLocateLng)){
            returnResultMsg(RESULT_FAIL,null);
        }else {
            StringBuffer stringBuffer = new StringBuffer("baidumap://map/marker?");
            stringBuffer.append("location=").append(endLocateLat).append(",").append(endLocateLng);//终点纬度
            //添加目标名称
            if(!TextUtils.isEmpty(title)){
                stringBuffer.append("&title=");
                stringBuffer.append(Uri.encode(title));//地点名称
            }
            //添加目标地址
            if(!TextUtils.isEmpty(content)){
                stringBuffer.append("&content=");
                stringBuffer.append(Uri.encode(content));//地点地址
            }
            stringBuffer.append("&traffic=off");//是否显示交通路况，默认不显示路况
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                // setPackage limits resolution to the Baidu Maps package. If that package is
                // absent, startActivity throws and the catch replies -4.
                intent.setPackage("com.baidu.BaiduMap");
                context.startActivity(intent);
                // Success is reported as soon as the intent is started, carrying the current
                // mapType.
                returnSuccessResult();
            } catch (Exception e) {
                e.printStackTrace();
                returnResultMsg(RESULT_ERROR,null);
            }
        }
    }

    /**
     * Replies with the tag of the picked app, e.g. {tag: 2} after the Gaode entry.
     */
    private void returnSuccessResult() {
        Map<String,Object> infos = new HashMap<String,Object>();
        infos.put("tag",mapType);
        returnResultMsg(RESULT_SUCCESS,infos);
    }

    //根据经纬度进行路径规划
    public void googleNavi(String endLocateLat, String endLocateLng){
        //如果纬度为空，返回-1
        if(TextUtils.isEmpty(endLocateLat)||TextUtils.isEmpty(endLocateLng)){
            returnResultMsg(RESULT_FAIL,null);
        }else {
            StringBuffer stringBuffer  = new StringBuffer();
            stringBuffer.append("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=");
            // The q parameter is latitude,longitude, e.g. q=31.2,121.5.
            stringBuffer.append(endLocateLat).append(",").append(endLocateLng);//终点纬度
            try {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
                // The explicit class name sends the view request to that activity only. If it
                // cannot be found, startActivity throws and -4 is returned.
                i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(i);
                returnSuccessResult();
            } catch (Exception e) {
                e.printStackTrace();
                returnResultMsg(RESULT_ERROR,null);
            }
        }
    }
    /** 
     * 根据坐标进行路径规划
     * @param title  地点名称
     * @param endLocateLat 终点纬度
     * @param endLocateLng 终点经度
     */  
    public void gaoDePoint(String title, String endLocateLat, String endLocateLng){
        StringBuilder sb = new StringBuilder();
        // The viewMap URI carries a fixed sourceApplication and dev=0, then lat and lon. The title
        // argument is not added.
        sb.append("androidamap://viewMap?");
        sb.append("sourceApplication=");
        sb.append("com.rennoNix.app");
        sb.append("&dev=");
        sb.append("0");
        // An empty latitude or longitude replies -1 and nothing is launched.
        if(TextUtils.isEmpty(endLocateLat)){
            returnResultMsg(RESULT_FAIL,null);
        }else{
            sb.append("&lat=");
            sb.append(endLocateLat);
            if(TextUtils.isEmpty(endLocateLng)){
                returnResultMsg(RESULT_FAIL,null);
            }else{
                sb.append("&lon=");
                sb.append(endLocateLng);
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sb.toString()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // As with Baidu, the package restriction makes a missing app surface as an
                    // exception, and the catch replies -4.
                    intent.setPackage("com.autonavi.minimap");
                    context.startActivity(intent);
                    returnSuccessResult();
                } catch (Exception e) {
                    e.printStackTrace();
                    returnResultMsg(RESULT_ERROR,null);
                }

            }
        }
    }  
      
    /** 
     * 根据坐标进行路径规划
     * @param title  地点名称
     * @param address 地址
     * @param endLocateLat 终点纬度
     * @param endLocateLng 终点经度
     */  
     public void tencentPoint(String title, String address, String endLocateLat, String endLocateLng){  
          
         StringBuffer stringBuffer = new StringBuffer();

         //终点坐标设置  
         stringBuffer  
                 .append("qqmap://map/marker?marker=coord:").append(endLocateLat).append(",").append(endLocateLng);  
         //终点名称 选填  
         if(!TextUtils.isEmpty(title)){
             stringBuffer.append(";title:");
             stringBuffer.append(Uri.encode(title));
         }else{
             stringBuffer.append(";title:");
             stringBuffer.append(" ");
         }
        //终点地址 选填
         if(!TextUtils.isEmpty(address)){
             stringBuffer.append(";addr:");
             stringBuffer.append(Uri.encode(address));
         }else{
             stringBuffer.append(";addr:");
             stringBuffer.append("地点");
         }
         // The coord_type and referer query parameters follow the marker value.
         stringBuffer.append("&coord_type=WGS84");
         stringBuffer.append("&referer=").append("com.rennoNix.app");
         try {  
             Intent i = new Intent();  
             // Only data is set on this intent, with no action or package. Any exception from
             // startActivity replies -4.
             i.setData(Uri.parse(stringBuffer.toString()));  
             context.startActivity(i);
             returnSuccessResult();
         } catch (Exception e) {

             e.printStackTrace();
             returnResultMsg(RESULT_ERROR,null);
         }
    }  
}
