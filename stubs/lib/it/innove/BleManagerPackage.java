// Stand-in for the react-native-ble-manager package's it.innove.BleManagerPackage. Its module
// drives the Android Bluetooth stack for JS; with no JS here it is a ReactPackage with no modules.
package it.innove;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class BleManagerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
