// Stand-in for the react-native-ble package's com.geniem.rnble.RNBLEPackage. Its module drives
// the Android Bluetooth stack for JS; with no JS here it is a ReactPackage with no modules.
package com.geniem.rnble;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNBLEPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
