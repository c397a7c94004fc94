// Stand-in for an AppLovin MAX reward: nothing here reads its label or amount.
package com.applovin.mediation;

public class MaxReward {
}
