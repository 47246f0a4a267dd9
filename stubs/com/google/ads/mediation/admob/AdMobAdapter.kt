// Stand-in for AdMob's own mediation adapter: requests carry its extras, such as "npa".
package com.google.ads.mediation.admob

class AdMobAdapter
