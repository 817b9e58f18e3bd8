/*
 * Maps the DSP ad server reply as nested beans. response holds a list of ads. Each ad has tracking
 * entries, each an event id paired with an address, and meta groups, each with one click address
 * and a list of win-notice addresses. Every level has getters only and is null when the reply
 * omits it, so code walking response, ads and the inner lists must check each step.
 */
package com.cyralin.eastfirst.business.newdspad.bean;

import java.util.List;

/**
 * Reply of the DSP ad server.
 */
public class NewGetDspAdHttpResultInfo {

    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<AdsBean> ads;

        public List<AdsBean> getAds() {
            return ads;
        }

        public static class AdsBean {

            private List<AdtrackingBean> adtracking;
            private List<MetagroupBean> metagroup;

            public List<AdtrackingBean> getAdtracking() {
                return adtracking;
            }

            public List<MetagroupBean> getMetagroup() {
                return metagroup;
            }

            public static class AdtrackingBean {

                /** Event id: show, click ... */
                private String trackingevent;
                private String trackingurl;

                public String getTrackingevent() {
                    return trackingevent;
                }

                public String getTrackingurl() {
                    return trackingurl;
                }
            }

            public static class MetagroupBean {

                private String clickurl;
                /**
                 * A list, so one meta group can carry several win-notice addresses.
                 */
                private List<String> winnoticeurl;

                public String getClickurl() {
                    return clickurl;
                }

                public List<String> getWinnoticeurl() {
                    return winnoticeurl;
                }
            }
        }
    }
}
