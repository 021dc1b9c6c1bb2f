// Stand-in for the Baidu map search SDK ReverseGeoCodeResult: the address found for a position (null when none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province;
        public String district;
        public String street;
    }

    private final AddressComponent addressDetail;

    public ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail) {
        super(error);
        this.addressDetail = addressDetail;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
