package kg.sdk.obterex_account.role;

public final class R {
    private R() {
    }
}
