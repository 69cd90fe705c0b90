// Stand-in under the obfuscated name that the code uses for a third-party group of disposables. The
// code never adds to a group, so disposing one has nothing to release.
package io.reactivex.a;

public class a_2 implements b_2 {

    @Override
    public void a() {
    }
}
