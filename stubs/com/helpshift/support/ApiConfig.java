/* Stand-in for Helpshift's screen options (see com.helpshift.Core). */
package com.helpshift.support;

import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiConfig {
    final Map<String, Object> extras;
    final List<Flow> customContactUsFlows;

    ApiConfig(Map<String, Object> extras, List<Flow> customContactUsFlows) {
        this.extras = extras;
        this.customContactUsFlows = customContactUsFlows;
    }

    public static class Builder {
        private Map<String, Object> extras = new HashMap<>();
        private List<Flow> flows = new ArrayList<>();

        public Builder setExtras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setCustomContactUsFlows(List<Flow> flows) {
            this.flows = flows;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(extras, flows);
        }
    }
}
