/*
 * Holds the gift store's configuration and runtime state: a server clock, window, icon, tab, tip
 * and trigger data, balances, payment lookups and readiness flags. Subclasses supply config
 * parsing, pricing and user-info handling through the abstract methods. Server time is stored as a
 * reference pair by setServerTime and advanced with elapsed realtime in syncServerTime, which the
 * repeating tips task uses for its countdown. Tab access goes through tabInfos(), which creates
 * the list on first use, and copyDataFromConfig merges another config into this one. Two one-shot
 * listeners are invoked and cleared as the readiness flags are set.
 */
package com.lorlabex.giftstore;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GameCouponManage;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TipsData;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.ThreadPools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KGConfig {
     //当前服务器时间记录
    private long timeStamp;
    //服务器时间记录 设置的时间点
    private long timeReferTo;
    //每次获取时间 都以当前时间计算出来
    public long currentTimeStamp;

    public abstract void initConfigDiff(JSONObject data) throws JSONException;

    public abstract String[] findPriceInfoByProductId(String productId);

    public abstract String calculateOriginalPrice(String price, String oldPrice, String iapId);

    public abstract void setIapConfig(JSONObject data);

    public abstract void updateUserInfo(JSONObject i_mTempJson);

    public abstract void parseUserInfo(JSONObject DATA);

    /**
     * timeReferTo must be an elapsedRealtime reading taken when timeStamp was received, since
     * syncServerTime measures elapsed time from it.
     */
    public void setServerTime(long timeStamp, long timeReferTo) {
        this.timeReferTo = timeReferTo;
        this.timeStamp = timeStamp;
    }

    public long syncServerTime() {
        // For example, timeStamp 1,000,000 with timeReferTo 5,000 and elapsedRealtime now 8,000
        // gives 1,003,000; the monotonic clock keeps this unaffected by device clock changes.
        this.currentTimeStamp = timeStamp + (SystemClock.elapsedRealtime() - timeReferTo);
        return this.currentTimeStamp;
    }

    public int popup; // 是否弹出
    public String pageTitle; // 窗口标题
    private String windowBgImg; // 窗口背景图片
    public BaseImgSource baseImgSrc; // 图片key值
    public InitIconInfo initIconInfo; // 默认的一级入口信息
    private String defIcon; // 默认入口图标地址
    public List<InitIconInfo> extraEnters; // (若存在)另外的一级入口信息
    public List<InitIconInfo> triggerEnters; // 触发器一级入口图标
    public TipsData tips; // 气泡提示信息
    public List<TriggerInfo> triggerInfos; // 触发器配置信息
    private List<TabInfo> tabInfos; // tab 配置信息
    public int is_coupons_open = 0; // 代币池开关
    public Map<String, String> couponInfo; // 代金券图标key与图标的对应关系
    public List<String> supportPayChannel; // (若存在)支持支付渠道
    private String biTrackKey; // bi跟踪数据

    public String gotoType; // 跳转到目标类型
    public int currentTabIndex = -1; // 当前UI界面选中的节点索引值
    public int single_window_switch; // 单窗口开关
    public float safeWidthRate; //安全区域宽度占整个宽度的比例
    public boolean isLtr; // 是否从左到右布局

    public String userInfo; // 用户信息
    public boolean hasDataChanged; // 配置数据是否已改变
    public boolean mallTypeSwitchOpen; // 商城支付类型切换开关

    public boolean isShowSpecificProbability = false; //是否显示精确概率

    public RetryInitRequest retryInitRequest;
    private String gold;
    public long diamond;
    public String cdnPath4Img;  // 固定的资源存放路径
    public String cdnPath4Zip;  // 固定的资源存放路径
    public String baseUrl;
    public String cityLevel;

    private boolean isReady = false; // 游戏前端是否已就绪
    private OnReadyListener mReadyListener; // 游戏前端就绪监听

	public GameCouponManage gameCouponManage;

	private int isUseDiamond = 0;
	public boolean isPCDiamond;

	private String mallPrivacyUrl;
	public String currentPackageId;
	public String currentResourceVersion;
	public int[] retryCount = new int[1];
	/**
	 * Both persisted values default to "0" when absent, and KGTools must already hold an activity
	 * and context when a config is built.
	 */
	public KGConfig(){
		this.currentResourceVersion = SPUtil.getStr(KGTools.getActivity(), "kg_gift_resource_version_v1", "0");
		this.currentPackageId = SPUtil.getStr(KGTools.getAppContext(), "kg_gift_resource_package_id", "0");
		this.gameCouponManage = new GameCouponManage();
	}

    /**
     * Each run uses up one of tipsMaxCount, sends the tip to the store callback, and reposts
     * itself on the main handler while showings remain.
     */
    public Runnable tipsTask = new Runnable() {
        @Override
        public void run() {
        	TipsData tips = KGConfig.this.tips;
        	if (tips == null){
        		return;
			}
			if (tips.tipsMaxCount <= 0 || TextUtils.isEmpty(tips.tips)) {
				tips.tipsMaxCount = 0;
				return;
			}
			tips.tipsMaxCount--;
			// An endTime of 0 means no end; the 1000L forces long arithmetic so the product does
			// not overflow int.
			long endTime = tips.endTime == 0 ? Integer.MAX_VALUE * 1000L : tips.endTime;
			long time = (endTime - syncServerTime()) / 1000;
			// Under a minute left stops all further tips without sending this one.
			if (time < 60){
				tips.tipsMaxCount = 0;
			}else {
				// If less time remains than one showing lasts, this becomes the last showing,
				// clipped to the remainder; e.g. 90 s left with tipsTimes 120 sends once with
				// tipsTimes 90.
				if (time < tips.tipsTimes){
					tips.tipsMaxCount = 0;
					tips.tipsTimes = time;
				}
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "code", 0);
				JsonUtil.put(object, "message", "ok");
				JsonUtil.put(object, "data", tips.toJsonObject());
				KGGiftStore.get().getCallback().onGiftStoreCallback(object);
			}
			if (tips.tipsMaxCount > 0){
				// The next showing waits for the interval plus the showing length in seconds;
				// interval 300 and times 10 give 310,000 ms.
				ThreadPools.getInstance().getMainHandler().postDelayed(this, (long) (tips.tipsInterval + tips.tipsTimes) * 1000);
			}
        }
    };

    /**
     * Re-sends the init data only when a default entry icon is configured.
     */
    public Runnable resetIconTask = new Runnable() {
        @Override
        public void run() {
            if (initIconInfo != null) {
            	KGGiftStore.get().callbackInitData();
            }
        }
    };

	/**
	 * Replays requestInit with retry set to true for the captured action type.
	 */
	public class RetryInitRequest implements Runnable {
		private String actionType;

		RetryInitRequest(String actionType) {
			this.actionType = actionType;
		}

		@Override
		public void run() {
			KGGiftStore.get().requestInit(true, this.actionType);
		}
	}

	public String gold() { // 金币余额信息
		// Null or empty balances read as "0".
		return TextUtils.isEmpty(gold) ? "0" : gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
		// Refreshes the gold count in the open store window, if one is shown.
		KGGiftStoreView view = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
		if (view != null) {
			view.updateGoldCount();
		}
	}

	public void setDiamond(long diamond) {
		// Negative values are ignored, so the previous balance stays.
		if (diamond < 0){
			return;
		}
		this.diamond = diamond;
	}

	void setDefIcon(String defIcon) {
		// Stores the URL resolved from the image key, not the key itself.
		this.defIcon = ImgToUrl.keyToUrl(defIcon);
	}

	public String defIcon(){
		return this.defIcon;
	}

	void setBiTrackKey(String biTrackKey) {
		this.biTrackKey = biTrackKey;
	}

	void setGotoType(String gotoType) {
		this.gotoType = gotoType;
	}

	/**
	 * Copies clock, window, icon and tip fields by reference, so lists such as extraEnters become
	 * shared with config; fields not named here keep their current values.
	 */
	void copyDataFromConfig(KGConfig config, String windowId) {
		this.timeStamp = config.timeStamp;
		this.timeReferTo = config.timeReferTo;
		this.currentTimeStamp = config.currentTimeStamp;
		this.popup = config.popup;
		this.pageTitle = config.pageTitle;
		this.windowBgImg = config.windowBgImg;
		this.baseImgSrc = config.baseImgSrc;
		this.initIconInfo = config.initIconInfo;
		// An empty default icon in config does not overwrite the current one.
		if (!TextUtils.isEmpty(config.defIcon)){
			this.defIcon = config.defIcon;
		}
		this.extraEnters = config.extraEnters;
		this.tips = config.tips;
		this.single_window_switch = config.single_window_switch;
		// windowId is a comma-separated list: listed tabs are replaced by the first same-windowId
		// tab from config, in the old order, and are dropped if config has none; unlisted tabs
		// stay. E.g. tabs A,B,C with "B" become A, new B, C.
		if (!TextUtils.isEmpty(windowId)) {
			List<String> windowIdList = Arrays.asList(windowId.split(","));
			List<TabInfo> tabInfoList = new ArrayList<>();
			for (TabInfo t : tabInfos()) {
				if (!windowIdList.contains(t.windowId)) {
					tabInfoList.add(t);
					continue;
				}
				// 指定的窗口取新配置中的同名tab
				for (TabInfo tn : config.tabInfos()) {
					if (t.windowId.equals(tn.windowId)) {
						tabInfoList.add(tn);
						break;
					}
				}
			}
			// Clearing and refilling keeps the same list instance, so holders of tabInfos() see
			// the change.
			tabInfos().clear();
			tabInfos().addAll(tabInfoList);
		} else {
			tabInfos().clear();
			tabInfos().addAll(config.tabInfos());
		}
    }

	/**
	 * Returns currentTabIndex whenever it is non-negative, otherwise the first recommended tab or
	 * 0, and -1 for no tabs.
	 */
	public int getDefTabIndex() {
		if (tabInfos == null||tabInfos.isEmpty())
			return -1;
		int index = 0;
		for (int w = 0; w < tabInfos.size(); w++){
			if (tabInfos.get(w).isRecommend == 1){
				index = w;
				break;
			}
		}
		if (index != currentTabIndex){
			if (currentTabIndex >= 0){
				index = currentTabIndex;
			}
		}
		return index;
	}

	public List<TabInfo> tabInfos() {
		if (tabInfos == null) {
			tabInfos = new ArrayList<TabInfo>();
		}
		return tabInfos;
	}

	/**
	 * Resolves payId to an icon key via gameCouponManage, then to the icon via couponInfo; Map.get
	 * gives null for a key not in the map.
	 */
	public String getCouponIcon(String payId){
		String key = gameCouponManage.getCouponIconKey(payId);
		if (!TextUtils.isEmpty(key) && couponInfo!=null){
			return couponInfo.get(key);
		}
		return "";
	}

	/**
	 * Only tabs of windowType 1 or -1 are handled; in coupon chains whose default package has no
	 * coupon icon, the default moves to a package that has one.
	 */
	public void handleTabInfosCoupon() {
		List<TabInfo> tabInfos = tabInfos();
		if (tabInfos.isEmpty()){
			return;
		}
		for(TabInfo tab:tabInfos){
			if (tab.windowType != 1 && tab.windowType != -1){
				continue;
			}

			List<GiftPkgChainInfo> chainInfos = tab.giftPkgChainInfos;
			for(GiftPkgChainInfo chain:chainInfos){
				// defGiftPkgIndex must be a valid index, or List.get throws.
				GiftPkgInfo defPkg = chain.giftPkgInfos.get(chain.defGiftPkgIndex);
				String payId = defPkg.getPayId();
				String couponIcon = getCouponIcon(payId);
				if (chain.isCoupon && TextUtils.isEmpty(couponIcon)){
					// The loop does not stop at a match, so the last package with an icon wins;
					// with icons at 1 and 3 and default 0, the default moves to 1, then 3,
					// clearing isDefault on each earlier one.
					for (int i=0;i<chain.giftPkgInfos.size();i++){
						GiftPkgInfo pkg = chain.giftPkgInfos.get(i);
						String iconKey = getCouponIcon(pkg.getPayId());
						if (!TextUtils.isEmpty(iconKey)){
							chain.giftPkgInfos.get(chain.defGiftPkgIndex).isDefault = false;
							chain.defGiftPkgIndex = i;
							chain.curGiftPkgIndex = i;
							pkg.isDefault = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Calling tabInfos() first guarantees the field is non-null for the loop below.
	 */
	public void initDefaultTabIndex() {
		if (tabInfos().isEmpty()) {
			currentTabIndex = -1;
			return;
		}
		int defIndex = -1;
		for (int w = 0; w < tabInfos.size(); w++){
			if (tabInfos.get(w).isRecommend == 1){
				defIndex = w;
				break;
			}
		}
		if (defIndex < 0){
			defIndex = 0;
		}
		currentTabIndex = defIndex;
	}

	/**
	 * Re-resolves a stored pay request against current data by windowType and windowId, activity
	 * id and type, chain groupId and packageId, returning new params with current objects and
	 * indices plus the original actionFrom.
	 */
	public PayParams findPayInfoOnCurrent(PayParams params) { // 通过Params，在当前数据中找出合适的PayParams
		if (params == null) {
			return null;
		}
		List<TabInfo> tabInfos = tabInfos();
		for (int i = 0; i < tabInfos.size(); i++) {
			TabInfo tabInfo = tabInfos.get(i);
			if (tabInfo.windowType != params.windowType() || !tabInfo.windowId.equals(params.windowId())) {
				continue;
			}
			// The activity check applies only when the request is an activity and the tab is an
			// ActivityTabInfo.
			if (params.isActivity() && tabInfo instanceof ActivityTabInfo) {
				ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
				if (!params.activityId().equals(activityTabInfo.activityId) || !params.activityType().equals(activityTabInfo.activityType)) {
					continue;
				}
			}
			for (int z = 0; z < tabInfo.giftPkgChainInfos.size(); z++) {
				GiftPkgChainInfo chain = tabInfo.giftPkgChainInfos.get(z);
				if (!(params.chainGroupId().equals(chain.groupId))) {
					continue;
				}
				for (int n = 0; n < chain.giftPkgInfos.size(); n++) {
					GiftPkgInfo gp = chain.giftPkgInfos.get(n);
					if (params.giftPkgInfo().packageId.equals(gp.packageId)) {
						// A match with no purchases left is passed over and the search continues;
						// -1 means unlimited.
						if (gp.times > 0 || gp.times == -1) { // 购买次数 > 0 或者 无限次数的礼包
							return new PayParams().windowInfo(tabInfo)
									.chainInfo(chain).chainIndex(z)
									.giftPkgInfo(gp).giftPkgIndex(n).actionFrom(params.actionFrom());
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The preference holds one JSON object keyed by request string; the matched entry is removed
	 * before parsing, so each cached entry is returned at most once.
	 */
	public PayParams findAndRemovePayInfoOnCache(String params) {// 找出并删除 本地存入的payInfo
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		String payInfoStr = SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log");
		if (TextUtils.isEmpty(payInfoStr)) {
			return null;
		}
		JSONObject root = JsonUtil.buildJSONObject(payInfoStr);
		JSONObject jo = root.optJSONObject(params);
		if (jo == null) {
			return null;
		}
		root.remove(params);
		// An emptied log is deleted rather than stored as "{}".
		if (root.length() > 0) {
			SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", root.toString());
		} else {
			SPUtil.remove(KGTools.getActivity(), "buy_gift_pkg_log");
		}
		PayParams payParams = new PayParams();
		payParams.parse(jo);
		return payParams;
	}

	public synchronized boolean isReady() {
		// True only after both the game front end and the resources have reported ready.
		return isReady && isResourceReady;
	}

	public synchronized void setResourceReady(){
		this.isResourceReady = true;
		// The popup listener runs before the general one.
		callbackPopupReady();
		callbackReady();
	}

	public boolean isResourceReady;
	void setGameFrontEndReady() {
		this.isReady = true;
		callbackReady();
	}

	/**
	 * Clearing after the call makes each registered listener run at most once.
	 */
	private synchronized void callbackReady() {// 触发游戏前端的准备监听
		if (mReadyListener != null) {
			mReadyListener.onReady();
			mReadyListener = null;
		}
	}
	private OnReadyListener mPopupReadyListener;
	private synchronized void callbackPopupReady() {// 触发弹窗的准备监听
		if (mPopupReadyListener != null) {
			mPopupReadyListener.onReady();
			mPopupReadyListener = null;
		}
	}

	public TriggerInfo findPopTriggerInfo() {
		if (triggerInfos == null || triggerInfos.isEmpty()) {
			return null;
		}
		for (int i = 0 ; i < triggerInfos.size() ; i++) {
			if (triggerInfos.get(i).is_pop) {
				return triggerInfos.get(i);
			}
		}
		return null;
	}

	/**
	 * Collects every trigger sharing the event_id of the first popup trigger, itself included, in
	 * list order; each event_id must be non-null.
	 */
	public List<TriggerInfo> findPopTriggerInfoList(){
		List<TriggerInfo> in = new ArrayList<>();
		if (triggerInfos == null || triggerInfos.isEmpty()) {
			return in;
		}
		for (int i = 0 ; i < triggerInfos.size() ; i++) {
			if (triggerInfos.get(i).is_pop) {
				String event_id = triggerInfos.get(i).event_id;
				for (TriggerInfo ti:triggerInfos){
					if (ti.event_id.equals(event_id)){
						in.add(ti);
					}
				}
				break;
			}
		}
		return in;
	}

	/**
	 * Unlike getDefTabIndex, there is no fallback to the first tab: null when none is recommended.
	 */
	public TabInfo findPopupTabInfo() {
		List<TabInfo> tabInfos = tabInfos();
		int index = -1;
		for (int pt = 0 ; pt < tabInfos.size() ; pt++) {
			if (tabInfos.get(pt).isRecommend == 1) {
				index = pt;
				break;
			}
		}
		if (index >= 0 && index < tabInfos().size()) {
			return tabInfos().get(index);
		}
		return null;
	}

	/**
	 * Replaces any pending listener and does not fire immediately, even if already ready.
	 */
	public synchronized void setOnReadyListener(OnReadyListener readyListener) { // 设置游戏前端等待接收参数配置的监听
		mReadyListener = readyListener;
	}

	public synchronized void setPopupReadyListener(OnReadyListener readyListener) {
		this.mPopupReadyListener = readyListener;
		// Registered after resources are ready, the listener runs at once.
		if (isResourceReady) {
			callbackPopupReady();
		}
	}

	public void updateExtraEnterDot(TabInfo tab) {
		if (extraEnters == null || extraEnters.isEmpty()) {
			return;
		}
		for (int i = 0; i < extraEnters.size(); i++) {
			InitIconInfo icon = extraEnters.get(i);
			// Prepending "" turns the icon's windowId into text, so ids compare by their string
			// form; only the first match is cleared.
			if (tab.windowId.equals("" + icon.windowId)) {
				extraEnters.get(i).dot = false;
				return;
			}
		}
	}

	public interface OnReadyListener {
		void onReady();
	}

	public String getBiTrackKey() {
		if (TextUtils.isEmpty(biTrackKey)) {
			// Derived once from user info and package name, then cached.
			biTrackKey = KGTools.md5(userInfo + KGTools.pkgName);
		}
		return biTrackKey;
	}

	public void setWindowBgImg(String windowBgImg) {
		this.windowBgImg = windowBgImg;
	}

	public String windowBgImg() {
		return windowBgImg;
	}

	/**
	 * The preference key is the gameUid from userInfo plus type; it defaults to true until
	 * setNoShowGuideByType stores false for the same key.
	 */
	public boolean isShowGuideByType(String type){
		JSONObject jo = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userInfo);
		String game_uid = jo.optString("gameUid", "");
		String key = game_uid + type;
		Activity activity = KGTools.getActivity();
		if(TextUtils.isEmpty(key)){
			return true;
		}
		return SPUtil.getBool(activity, key, true);
	}

	public void setNoShowGuideByType(String type){
		JSONObject jo = JsonUtil.buildJSONObject(KGGiftStore.get().getConfig().userInfo);
		String game_uid = jo.optString("gameUid", "");
		String key = game_uid + type;
		SPUtil.putBool(KGTools.getActivity(), key, false);
	}

	public boolean isUseDiamond(){
		// A PC diamond account counts as using diamonds regardless of the stored flag.
		return isPCDiamond || isUseDiamond == 1;
	}

	public void setIsUseDiamond(int val){
		isUseDiamond = val;
	}
	public int getIsUseDiamond(){
		return isPCDiamond ? 1 : isUseDiamond;
	}

	public String getMallPrivacyUrl() {
		return mallPrivacyUrl;
	}

	public void setMallPrivacyUrl(String mallPrivacyUrl) {
		// Empty values are ignored, keeping the previous URL.
		if(TextUtils.isEmpty(mallPrivacyUrl)){
			return;
		}
		this.mallPrivacyUrl = mallPrivacyUrl;
	}

	/**
	 * Sends a changeMallType message carrying the new mall type to the store callback, doing
	 * nothing when no callback is set.
	 */
	public void switchPayType(int payType) {
		OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
		if(callback == null){
			return;
		}
		JSONObject i_mTempJson = new JSONObject();
		JsonUtil.put(i_mTempJson, "code", 0);
		JsonUtil.put(i_mTempJson, "message", "ok");

		JSONObject i_mTempJsonData = new JSONObject();
		JsonUtil.put(i_mTempJsonData, "type", "changeMallType");
		JsonUtil.put(i_mTempJsonData, "mall_type", payType);

		JsonUtil.put(i_mTempJson, "data", i_mTempJsonData);

		callback.onGiftStoreCallback(i_mTempJson);
	}
}
