/*
 * Builds the workflow nodes that the gift store runs, each tagged with its own int id and wrapping
 * a Worker. Every worker calls onCompleted on its node, either at once or from a KGConfig ready
 * listener. Shared state is read only through KGGiftStore.get() and its config. The factory has no
 * fields, so any instance builds the same nodes.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.workflow.IWorkNode;
import com.lorlabex.tools.workflow.WorkNode;
import com.lorlabex.tools.workflow.Worker;

import org.json.JSONObject;

public final class WorkNodeFactory {
    
    // 点位类型:触发弹窗更新数据
    private static final int CALLBACK_POPUP_DATA = 1;
    // 点位类型:初始化成功时回调数据
    private static final int CALLBACK_INIT_DATA = 2;
    // 点位类型:检查配置是否就绪
    private static final int CHECK_IS_READY = 3;
    // 点位类型:回调tips数据
    private static final int CALLBACK_TIPS_DATA = 4;
    
    /**
     * The node completes only when the popup-ready listener fires. The host callback then receives
     * {"code":0,"message":"ok","data":{"type":"popup"}}, unless popup is 0 and no trigger info is
     * found.
     */
    public WorkNode buildCallbackPopupDataWorkNode() {
        return WorkNode.build(CALLBACK_POPUP_DATA , new Worker() {
            @Override
            public void doWork(final IWorkNode currentNode) {
                KGGiftStore.get().getConfig().setPopupReadyListener(new KGConfig.OnReadyListener() {
                    @Override
                    public void onReady() {
                        // Completion is signalled before the popup check, so the workflow moves on
                        // even when no callback is sent.
                        currentNode.onCompleted();
                        // 无 popup 配置时不回调
                        if (KGGiftStore.get().getConfig().popup == 0 && KGGiftStore.get().getConfig().findPopTriggerInfo() == null) {
                            return;
                        }
                        JSONObject resultObject = new JSONObject();
                        JsonUtil.put(resultObject, "code", 0);
                        JsonUtil.put(resultObject, "message", "ok");
                        JSONObject dataObject = new JSONObject();
                        JsonUtil.put(dataObject, "type", "popup");
                        JsonUtil.put(resultObject, "data", dataObject);
                        KGGiftStore.get().getCallback().onGiftStoreCallback(resultObject);
                    }
                });
            }
        });
    }
    
    public WorkNode buildCallbackInitDataWorkNode() {
        return WorkNode.build(CALLBACK_INIT_DATA, new Worker() {
            @Override
            public void doWork(IWorkNode currentNode) {
                // onCompleted runs only after callbackInitData returns.
                KGGiftStore.get().callbackInitData();
                currentNode.onCompleted();
            }
        });
    }
    
    // 更新数据回调
    public WorkNode buildCallbackTipsWorkNode() {
        return WorkNode.build(CALLBACK_TIPS_DATA, new Worker() {
            @Override
            public void doWork(IWorkNode currentNode) {
                currentNode.onCompleted();
                // The node completes at once; config.tipsTask runs on the main handler 3000 ms
                // later, outside the workflow.
                ThreadPools.getInstance().getMainHandler().postDelayed(KGGiftStore.get().getConfig().tipsTask, 3000);
            }
        });
    }
    
    public WorkNode buildCheckIsReady() {
        return WorkNode.build(CHECK_IS_READY, new Worker() {
            @Override
            public void doWork(final IWorkNode currentNode) {
                // A config that is already ready completes the node immediately. Otherwise
                // completion waits for setOnReadyListener, which is a different listener from the
                // popup-ready one.
                if(KGGiftStore.get().getConfig().isReady()) {
                    currentNode.onCompleted();
                    return;
                }
                
                KGGiftStore.get().getConfig().setOnReadyListener(new KGConfig.OnReadyListener() {
                    @Override
                    public void onReady() {
                        currentNode.onCompleted();
                    }
                });
            }
        });
    }
}
