// Stand-in for the geocoding service behind android.location.Geocoder (a network service that Robolectric does not
// answer; its blocking lookup would wait for a reply that never comes): a Robolectric shadow that looks place names up
// in a small gazetteer. Registered for every test and the runner in src/test/resources/robolectric.properties.
package standin;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    static final Object[][] PLACES = {{"東京駅", 35.681236, 139.767125}, {"有楽町駅", 35.675069, 139.763328},
            {"京橋駅", 35.676856, 139.770126}, {"新宿駅", 35.690921, 139.700258}, {"渋谷駅", 35.658034, 139.701636}};

    /** The places whose name holds the asked name, or that the asked name holds. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            String placeName = (String) place[0];
            if (found.size() < maxResults && !name.isEmpty() && (placeName.contains(name) || name.contains(placeName))) {
                Address a = new Address(Locale.JAPAN);
                a.setFeatureName(placeName);
                a.setLatitude((Double) place[1]);
                a.setLongitude((Double) place[2]);
                found.add(a);
            }
        }
        return found;
    }
}
