package kg.sdk.config.android.p;

public final class R {

    private R() { }

      public static final class xml {


        public static int network_security_config = 2132017161;

        private xml() { }
    }
}
