// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): not served here. Only the type the
// listener names; the stand-in passes null for it.
package cn.sharesdk.framework;

public abstract class Platform {
}
