// Stand-in for AdMob's FullScreenContentCallback: b() the ad was dismissed, e() it was shown.
package d1

abstract class l_2 {
    open fun b() {}

    open fun e() {}
}
