/*
 * Holds the one order of the payment window in a shared instance. The caller sets its through
 * cargo, the gateway and package picked are set after that, and reset clears all three so the next
 * order starts empty.
 */
package com.obterex.sdk.payment.thirdparty.util;

/** The order being made in the payment window: its through cargo, then the gateway and package picked. */
public class OrderContext {
    /**
     * Created when the class loads and shared by every caller.
     */
    private static final OrderContext instance = new OrderContext();

    private String throughCargo;
    private Gateway gateway;
    private Package aPackage;

    public static OrderContext getInstance() {
        return instance;
    }

    public void reset() {
        throughCargo = null;
        gateway = null;
        aPackage = null;
    }

    public String getThroughCargo() {
        return throughCargo;
    }

    public void setThroughCargo(String throughCargo) {
        this.throughCargo = throughCargo;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    /**
     * Null until a package is set, and again after reset.
     */
    public Package getaPackage() {
        return aPackage;
    }

    public void setaPackage(Package aPackage) {
        this.aPackage = aPackage;
    }
}
