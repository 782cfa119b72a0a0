/*
 * Holds a list of History entries, each an integer ad point with a creation date string.
 */
package jp.co.draredex.novelchan.data.net;

import java.util.List;

public class GetAdHistoryResponse {

    public List<History> history;

    public class History {

        public int adPoint;

        public String createDate;


    }

}
