/*
 * Holds the reply of the room endpoints: either a page of rooms in rooms or a single room in
 * roomInfo, plus colparam. Rooms describes one live room or recording and is serializable, so it
 * can be passed between screens. Its checkValid method decides whether a room has something to
 * play.
 */
package com.cyralin.eastfirst.business.live.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the live room endpoints: a page of rooms, or one room.
 */
public class LiveRoomInfo {

    private List<Rooms> rooms;
    private Rooms roomInfo;
    /**
     * Returned with the page as a string. It is not read or interpreted anywhere in this class.
     */
    private String colparam;

    public List<Rooms> getRooms() {
        return rooms;
    }

    public Rooms getRoomInfo() {
        return roomInfo;
    }

    public String getColparam() {
        return colparam;
    }

    /**
     * One live room or recording.
     */
    public static class Rooms implements Serializable {

        private static final long serialVersionUID = 1L;

        private String roomid;
        private String roomkey;
        private String accid;
        private String nickname;
        private String headpic;
        private String title;
        private String coverpic;
        /** "0" while live. */
        private String livestatus;
        /** Play address while live. */
        private String flvurl;
        /**
         * Viewer count as an int. It defaults to 0 when absent.
         */
        private int actual;
        private String starttime;
        private String endtime;
        private List<String> recordingurl;

        /** A live room can be watched while it has a play address; a finished one needs a recording. */
        public boolean checkValid() {
            // For example, livestatus "0" with flvurl "" is invalid, while livestatus "1" with one
            // recordingurl entry is valid. A null livestatus is handled as finished.
            if ("0".equals(livestatus)) {
                return flvurl != null && flvurl.length() > 0;
            }
            return recordingurl != null && !recordingurl.isEmpty();
        }

        public String getRoomid() {
            return roomid;
        }

        public String getRoomkey() {
            return roomkey;
        }

        public String getAccid() {
            return accid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverpic() {
            return coverpic;
        }

        public String getLivestatus() {
            return livestatus;
        }

        public String getFlvurl() {
            return flvurl;
        }

        public int getActual() {
            return actual;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public List<String> getRecordingurl() {
            return recordingurl;
        }
    }
}
