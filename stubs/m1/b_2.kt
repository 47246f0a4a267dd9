// Stand-in for AdMob's InterstitialAdLoadCallback: a(error) the load failed, b(ad) it loaded.
package m1

import d1.m_2

abstract class b_2 {
    open fun a(error: m_2) {}

    open fun b(ad: a_2) {}
}
