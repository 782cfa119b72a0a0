/*
 * Holds a coinHistory list whose entries carry an integer type, a description, a creation date
 * string and an integer point amount.
 */
package jp.co.draredex.novelchan.data.net;

import java.util.List;

public class GetCoinHistoryResponse {

    public List<History> coinHistory;

    public class History {

        public int type;

        public String description;

        public String createDate;

        public int amountPoint;

    }

}
