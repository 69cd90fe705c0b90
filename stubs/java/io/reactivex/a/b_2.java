// Stand-in under the obfuscated name that the code uses for a third-party disposable: a() disposes it.
package io.reactivex.a;

public interface b_2 {
    void a();
}
