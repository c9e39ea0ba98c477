/*
 * Wraps a short network code, with fixed predefined instances in the companion object for common
 * networks; toString prints the code after a "Name:" prefix.
 */
package com.eltenix.analytics.external.analytics

/**
 * Not a data class and equals is not overridden, so instances compare by reference.
 */
class DTDSocialNetwork(val name: String) {

    override fun toString(): String {
        return "Name:$name"
    }

    companion object {
        val facebook = DTDSocialNetwork("fb")
        val vkontakte = DTDSocialNetwork("vk")
        val twitter = DTDSocialNetwork("tw")
        val googleplus = DTDSocialNetwork("gp")
        val whatsapp = DTDSocialNetwork("wp")
        val viber = DTDSocialNetwork("vb")
        val evernote = DTDSocialNetwork("en")
        val googlemail = DTDSocialNetwork("gm")
        val linkedin = DTDSocialNetwork("in")
        val pinterest = DTDSocialNetwork("pi")
        val reddit = DTDSocialNetwork("rt")
        val renren = DTDSocialNetwork("rr")
        val tumblr = DTDSocialNetwork("tb")
        val qzone = DTDSocialNetwork("qq")
    }
}
