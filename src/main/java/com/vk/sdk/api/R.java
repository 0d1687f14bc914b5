package com.vk.sdk.api;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int com_vk_sdk_init_provider_enabled = 2131034114;

        private bool() {
        }
    }

    public static final class id {
        public static int progress = 2131297029;
        public static int webView = 2131297383;

        private id() {
        }
    }

    public static final class layout {
        public static int vk_webview_auth_dialog = 2131493125;

        private layout() {
        }
    }

    public static final class string {
        public static int vk_captcha_hint = 2131755829;
        public static int vk_confirm = 2131755830;
        public static int vk_message_login_error = 2131755831;
        public static int vk_retry = 2131755832;

        private string() {
        }
    }

    public static final class style {
        public static int VK_Transparent = 2131821077;

        private style() {
        }
    }
}
