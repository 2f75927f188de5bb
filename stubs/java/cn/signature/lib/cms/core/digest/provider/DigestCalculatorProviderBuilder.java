/* Stand-in for the outside crypto library's digest calculator provider builder under its other name; a cn.b.a.a.a.d.a.a. */
package cn.signature.lib.cms.core.digest.provider;

public class DigestCalculatorProviderBuilder extends cn.b.a.a.a.d.a.a {
    public cn.a.a.g.b build() {
        return a();
    }
}
