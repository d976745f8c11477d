// Stand-in for Luban (top.zibin.luban), which no reachable registry serves. Called on the main
// thread, once per loaded file, in the order loaded.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
