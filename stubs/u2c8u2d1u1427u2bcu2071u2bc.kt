// Stand-in for a string-hiding tool's runtime, which no registry serves. It decodes nothing: it returns
// the system property named by the hidden string, else that string.
package u640u2bbu2beu2c8u5d9u5d9.u2bcu2bcufe73u2cfu2cbu2071.uff9eu2cau1d54ufe73u2d1uff9e.u1d4eu2c8u2c9u640u2beu2c8.u2ceu2cau2c9u1427u2bfu1d62.u2cau2cau640u5d9u640u674

object u2c8u2d1u1427u2bcu2071u2bc {
    fun ᵢˉٴᵔᐧﹶⁱˑˑٴˏʻـʼـʽʽʼᴵ(hidden: String, key: String): String = System.getProperty(hidden, hidden)
}
