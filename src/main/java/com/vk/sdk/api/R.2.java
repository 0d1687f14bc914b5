package com.vk.sdk.api;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled = 2131034114;

        private bool() {
        }
    }

    public static final class id {
        public static final int progress = 2131297055;
        public static final int webView = 2131297448;

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131493143;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131755879;
        public static final int vk_confirm = 2131755880;
        public static final int vk_message_login_error = 2131755881;
        public static final int vk_retry = 2131755882;

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131821082;

        private style() {
        }
    }
}
