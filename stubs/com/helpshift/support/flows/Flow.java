/* Stand-in for Helpshift's flow, an entry of a custom contact-us menu (see com.helpshift.Core). */
package com.helpshift.support.flows;

public interface Flow {
    String getText();
}
