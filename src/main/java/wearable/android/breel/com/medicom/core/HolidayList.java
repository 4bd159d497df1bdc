/*
 * Holds a public string-to-integer map; set() just returns true.
 */
package wearable.android.breel.com.medicom.core;

import java.util.HashMap;
import java.util.Map;

public class HolidayList {

    public Map<String, Integer> map = new HashMap<String, Integer>();

    public void HolidayList(){

    }

    public Boolean set() {

        return true;
    }

}
