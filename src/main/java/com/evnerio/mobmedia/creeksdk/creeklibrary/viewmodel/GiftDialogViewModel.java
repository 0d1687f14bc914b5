/*
 * Loads the gift catalogue, the bag and the balance through AuthApi into LiveData, and sends
 * gifts. A shared callback builder turns every answer, including a missing body or a network
 * failure, into a BaseModel, so observers always receive a model to check. The gold and silver
 * held here change only on a successful balance answer. sendGift and sendProperties check and take
 * costs locally, and the caller then sends the request separately. Because of that order, a send
 * checked before any balance arrives sees zero gold and silver.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The gift panel's state: the catalogue, the bag, the balance and the result of the last send.
 * A send is checked against the balance and the bag held here, which it takes from at once; the
 * server's answer follows.
 */
public class GiftDialogViewModel extends ViewModel {
    /** sendGift's answers: the gift can be paid, or not enough gold, or not enough silver. */
    public static final int COST_OK = 0;
    /**
     * Gold is checked before silver, so a send that lacks both returns COST_NO_GOLD.
     */
    public static final int COST_NO_GOLD = 1;
    public static final int COST_NO_SILVER = 2;
    /** The code of a balance asked for and not answered yet. */
    static final int CODE_LOADING = -3;

    /**
     * One LiveData is handed out through two getters, one typed read-only, so a write through the
     * mutable one reaches observers of both.
     */
    private final MutableLiveData<BaseModel<GiftListEntity>> giftList = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<PropertiesBean>> properties = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<SendGiftBean>> sendGiftResult = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<BalanceBean>> balance = new MutableLiveData<>();
    /**
     * A set, so a stream added twice is kept once.
     */
    private final Set<String> streamIds = new HashSet<>();
    /**
     * These start at 0 and are set only by a successful balance answer, and sendGift lowers them.
     */
    private long gold;
    private long silver;

    public LiveData<BaseModel<GiftListEntity>> getGiftListLiveDataCache() {
        return giftList;
    }

    public MutableLiveData<BaseModel<GiftListEntity>> getGiftListMutableLiveData() {
        return giftList;
    }

    public MutableLiveData<BaseModel<PropertiesBean>> getPropertiesMutableLiveData() {
        return properties;
    }

    public MutableLiveData<BaseModel<SendGiftBean>> getSendGiftResultLiveData() {
        return sendGiftResult;
    }

    public MutableLiveData<BaseModel<BalanceBean>> getBalanceLiveData() {
        return balance;
    }

    private static AuthApi api(Context context) {
        return RequestClient.getApi(AuthApi.class, context);
    }

    /**
     * Observers always get a non-null model. With no body, the model carries the HTTP code and
     * message, so a 500 with an empty body arrives as code 500. A network failure arrives as code
     * -1 with the exception's message.
     */
    private static <T> Callback<BaseModel<T>> into(String name, MutableLiveData<BaseModel<T>> data) {
        return new Callback<BaseModel<T>>() {
            @Override
            public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
                BaseModel<T> model = response.body();
                if (model == null) {
                    model = new BaseModel<>();
                    model.setCode(response.code());
                    model.setMessage(response.message());
                }
                LoganHelper.DataStoreModuleReport(name, "code " + model.getCode());
                data.setValue(model);
            }

            @Override
            public void onFailure(Call<BaseModel<T>> call, Throwable t) {
                BaseModel<T> model = new BaseModel<>();
                model.setCode(-1);
                model.setMessage(t.getMessage());
                LoganHelper.DataStoreModuleReport(name, "Api-net-failure-" + t.getMessage());
                data.setValue(model);
            }
        };
    }

    public void requestGiftList(Context context, long streamerId) {
        // A gameUser of 0 is passed when the caller has none.
        requestGiftList(context, streamerId, 0L);
    }

    /** The catalogue; the full-screen animations of its gifts are downloaded ahead (once, by MD5). */
    public void requestGiftList(Context context, long streamerId, long gameUser) {
        // The catalogue itself reaches giftList through the shared callback. The code below only
        // adds preloading on top of it.
        Callback<BaseModel<GiftListEntity>> into = into("getGiftList", giftList);
        api(context).getGiftList(GSSLib.getAccessToken(), streamerId, gameUser).enqueue(new Callback<BaseModel<GiftListEntity>>() {
            @Override
            public void onResponse(Call<BaseModel<GiftListEntity>> call, Response<BaseModel<GiftListEntity>> response) {
                into.onResponse(call, response);
                BaseModel<GiftListEntity> model = response.body();
                // Only gifts whose list_webp ends in .mp4 and that carry a hash are queued, with
                // the hash passed as the task key.
                if (model != null && model.isSuccess() && model.getData() != null && model.getData().giftsData != null) {
                    DownloadTaskManage downloads = DownloadTaskManage.getInstance(context);
                    // This is called once, before any task is added.
                    downloads.checkLocalPath();
                    for (GiftBean gift : model.getData().giftsData.values()) {
                        if (gift.getHash() != null && gift.getList_webp() != null && gift.getList_webp().endsWith(".mp4")) {
                            downloads.addDownloadTask(gift.getHash(), gift.getList_webp());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<GiftListEntity>> call, Throwable t) {
                into.onFailure(call, t);
            }
        });
    }

    public void requestProperties(Context context) {
        api(context).getProperties(GSSLib.getAccessToken()).enqueue(into("getProperties", properties));
    }

    /** The balance; with showLoading the panel sees it as loading (code -3) until the answer. */
    public void requestBalanceData(Context context, boolean showLoading) {
        // The loading model is set before the request goes out, so the panel sees it until the
        // answer or failure replaces it.
        if (showLoading) {
            BaseModel<BalanceBean> loading = new BaseModel<>();
            loading.setCode(CODE_LOADING);
            balance.setValue(loading);
        }
        api(context).getBalance(GSSLib.getAccessToken()).enqueue(new Callback<BaseModel<BalanceBean>>() {
            @Override
            public void onResponse(Call<BaseModel<BalanceBean>> call, Response<BaseModel<BalanceBean>> response) {
                into("getBalance", balance).onResponse(call, response);
                BaseModel<BalanceBean> model = response.body();
                if (model != null && model.isSuccess() && model.getData() != null) {
                    BalanceBean bean = model.getData();
                    // A null gold or silver in the answer counts as 0.
                    gold = bean.getGold() != null ? bean.getGold() : 0;
                    silver = bean.getSilver() != null ? bean.getSilver() : 0;
                }
            }

            @Override
            public void onFailure(Call<BaseModel<BalanceBean>> call, Throwable t) {
                into("getBalance", balance).onFailure(call, t);
            }
        });
    }

    /** Whether count of the gift can be paid (COST_*); a gift that can is taken from the balance held. */
    public int sendGift(Context context, GiftBean gift, String streamId, long count) {
        // Here is a worked case: a gift costing 10 gold sent 5 times costs 50. With 40 gold held
        // the method returns COST_NO_GOLD and nothing is taken. With 60 held it returns COST_OK
        // and 10 remains.
        long goldCost = gift.getGold() != null ? gift.getGold() * count : 0;
        long silverCost = gift.getSilver() != null ? gift.getSilver() * count : 0;
        if (goldCost > gold) {
            return COST_NO_GOLD;
        }
        if (silverCost > silver) {
            return COST_NO_SILVER;
        }
        // The amount is taken before any request, and nothing here adds it back if sendGiftRequest
        // later fails.
        gold -= goldCost;
        silver -= silverCost;
        return COST_OK;
    }

    /** Whether the bag holds count of the gift; if it does they are taken from it. */
    public boolean sendProperties(PropertyEntity property, Long count) {
        // A null entity or count returns false. Asking for 3 of 2 returns false with the bag
        // unchanged, while 2 of 2 leaves 0.
        if (property == null || count == null || property.getCount() < count) {
            return false;
        }
        // The PropertyEntity passed in is changed directly, and no LiveData is set.
        property.setCount(property.getCount() - count);
        return true;
    }

    public void sendGiftRequest(Context context, SendBeanBody body) {
        // Gift sends and bag sends both report into sendGiftResult, so an observer cannot tell
        // from this LiveData alone which kind answered.
        api(context).sendGift(GSSLib.getAccessToken(), body).enqueue(into("sendGift", sendGiftResult));
    }

    public void sendPropertiesRequest(Context context, SendBeanBody body) {
        api(context).sendProperties(GSSLib.getAccessToken(), body).enqueue(into("sendProperties", sendGiftResult));
    }

    /** The streams the viewer sent gifts to. */
    public void addStreamId(String streamId) {
        // A null stream id is ignored.
        if (streamId != null) {
            streamIds.add(streamId);
        }
    }
}
