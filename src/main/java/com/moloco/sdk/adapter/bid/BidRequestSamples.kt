/*
 * Keeps three fixed JSON bid-request bodies in the OpenRTB shape, with top-level app, device, imp,
 * regs, source and user objects, and returns one of them for a given ad format. A caller passes an
 * AdFormatType to getHardcodedBidRequest, and a when expression maps it straight to one of the
 * private string constants. Nothing is parsed, built, cached or sent here; each call only returns
 * a compile-time constant. The object holds no mutable state, so calls need no setup and no
 * particular order. A public endpoint URL constant sits beside the samples but is independent of
 * both the bodies and the lookup.
 */
package com.moloco.sdk.adapter.bid

import com.moloco.sdk.publisher.AdFormatType

/**
 * As a Kotlin object this has exactly one instance and no mutable fields, so any thread can read
 * it without initialisation steps. The three JSON bodies are private, so code outside the object
 * reaches them only through getHardcodedBidRequest and cannot pick a sample by name. Adding a new
 * sample therefore means adding a constant here and a branch in that lookup, not exposing the
 * constant.
 */
public object BidRequestSamples {
    /**
     * Being a public const val, this string is inlined into every call site at compile time rather
     * than read from this object at run time. If the value changes, code in other modules that
     * references it keeps the old text until it is recompiled. None of the three request bodies
     * below embeds this address, and the format lookup never reads it.
     */
    public const val testPlacementIdApiUrl: String = "https://bidfnt-us.adsmoloco.com/aequus"

    /**
     * Banner sample: one impression with only a banner object sized 320 by 50, with instl 0 and
     * rwdd 0, and no video object. That makes it the only sample whose impression is neither
     * interstitial nor rewarded. Because this is a const val, every piece of the concatenation
     * must be a literal; the compiler folds the pieces into one string, so there is no run-time
     * joining cost. Each \" becomes a plain quote and each \n a newline in the result. The uneven
     * outer indentation, four spaces inside and two before the closing brace, is only whitespace
     * between tokens, so JSON parsers ignore it. The top-level id is repeated as rid in the
     * source.ext.schain node, and publisher.id is repeated as the node sid. Anyone editing an id
     * should change both copies so the sample stays self-consistent. The geo block also carries
     * the same coordinate under both lon and long, so a change to one should be mirrored in the
     * other.
     */
    private const val bannerBidRequest: String =
        "{\n" +
            "    \"app\": {\n" +
            "      \"bundle\": \"com.abbyistudiofungames.joypaintingcolorbynumbers\",\n" +
            "      \"cat\": [\n" +
            "        \"IAB9-30\"\n" +
            "      ],\n" +
            "      \"content\": {},\n" +
            "      \"ext\": {\n" +
            "        \"orientation_lock\": \"portrait\"\n" +
            "      },\n" +
            "      \"id\": \"APP_ID_PLACEHOLDER_1\",\n" +
            "      \"name\": \"Joy Painting\",\n" +
            "      \"publisher\": {\n" +
            "        \"ext\": {\n" +
            "          \"installed_sdk\": {\n" +
            "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
            "            \"sdk_version\": {\n" +
            "              \"major\": 11,\n" +
            "              \"micro\": 4,\n" +
            "              \"minor\": 4\n" +
            "            }\n" +
            "          }\n" +
            "        },\n" +
            "        \"id\": \"PUBLISHER_ID_PLACEHOLDER_1\",\n" +
            "        \"name\": \"Abbyi Studio\"\n" +
            "      },\n" +
            "      \"storeurl\": \"https://play.google.com/store/apps/details?id=com.abbyistudiofungames.joypaintingcolorbynumbers\",\n" +
            "      \"ver\": \"2.1.6\"\n" +
            "    },\n" +
            "    \"at\": 1,\n" +
            "    \"badv\": [\n" +
            "      \"kreditquantum.com\"\n" +
            "    ],\n" +
            "    \"bcat\": [\n" +
            "      \"IAB26-4\",\n" +
            "      \"IAB26-2\",\n" +
            "      \"IAB25-6\",\n" +
            "      \"IAB25-5\",\n" +
            "      \"IAB25-4\",\n" +
            "      \"IAB25-3\",\n" +
            "      \"IAB25-1\",\n" +
            "      \"IAB25-7\",\n" +
            "      \"IAB8-18\",\n" +
            "      \"IAB26-3\",\n" +
            "      \"IAB26-1\",\n" +
            "      \"IAB8-5\",\n" +
            "      \"IAB25-2\",\n" +
            "      \"IAB11-4\"\n" +
            "    ],\n" +
            "    \"device\": {\n" +
            "      \"carrier\": \"att\",\n" +
            "      \"connectiontype\": 6,\n" +
            "      \"devicetype\": 4,\n" +
            "      \"dnt\": 0,\n" +
            "      \"ext\": {},\n" +
            "      \"geo\": {\n" +
            "        \"country\": \"USA\",\n" +
            "        \"ext\": {\n" +
            "          \"isp\": \"AT&T Wireless\",\n" +
            "          \"org\": \"AT&T Wireless\"\n" +
            "        },\n" +
            "        \"ipservice\": 3,\n" +
            "        \"lat\": 38.0,\n" +
            "        \"lon\": -90.0,\n" +
            "        \"long\": -90.0,\n" +
            "        \"region\": \"mo\",\n" +
            "        \"type\": 2\n" +
            "      },\n" +
            "      \"h\": 2400,\n" +
            "      \"hwv\": \"t2q\",\n" +
            "      \"ifa\": \"00000000-0000-0000-0000-000000000001\",\n" +
            "      \"ip\": \"203.0.113.1\",\n" +
            "      \"js\": 1,\n" +
            "      \"language\": \"en\",\n" +
            "      \"lmt\": 0,\n" +
            "      \"make\": \"samsung\",\n" +
            "      \"model\": \"SM-G996U\",\n" +
            "      \"os\": \"Android\",\n" +
            "      \"osv\": \"12.0.0\",\n" +
            "      \"ppi\": 420,\n" +
            "      \"pxratio\": 2.625,\n" +
            "      \"ua\": \"Mozilla/5.0 (Linux; Android 12; SM-G996U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
            "      \"w\": 1080\n" +
            "    },\n" +
            "    \"id\": \"40a072be40167e9d881c6745e7b712920987a5b8\",\n" +
            "    \"imp\": [\n" +
            "      {\n" +
            "        \"banner\": {\n" +
            "          \"api\": [\n" +
            "            3,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"battr\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            5,\n" +
            "            8,\n" +
            "            9,\n" +
            "            14,\n" +
            "            17\n" +
            "          ],\n" +
            "          \"btype\": [\n" +
            "            1,\n" +
            "            4\n" +
            "          ],\n" +
            "          \"format\": [\n" +
            "            {\n" +
            "              \"h\": 50,\n" +
            "              \"w\": 320\n" +
            "            }\n" +
            "          ],\n" +
            "          \"h\": 50,\n" +
            "          \"id\": \"1\",\n" +
            "          \"pos\": 1,\n" +
            "          \"w\": 320\n" +
            "        },\n" +
            "        \"bidfloor\": 0.0001,\n" +
            "        \"bidfloorcur\": \"USD\",\n" +
            "        \"displaymanager\": \"applovin\",\n" +
            "        \"displaymanagerver\": \"11.4.4\",\n" +
            "        \"exp\": 14400,\n" +
            "        \"ext\": {},\n" +
            "        \"id\": \"1\",\n" +
            "        \"instl\": 0,\n" +
            "        \"metric\": [\n" +
            "          {\n" +
            "            \"type\": \"session_depth_rewarded\",\n" +
            "            \"value\": 12,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_full\",\n" +
            "            \"value\": 97,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_banner\",\n" +
            "            \"value\": 4308,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_medium_rectangle\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_native\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth\",\n" +
            "            \"value\": 4417,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_duration\",\n" +
            "            \"value\": 1205,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          }\n" +
            "        ],\n" +
            "        \"rwdd\": 0,\n" +
            "        \"secure\": 1,\n" +
            "        \"tagid\": \"fef0aa4e24de7b3d:\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"regs\": {\n" +
            "      \"ext\": {\n" +
            "        \"ccpa\": 0,\n" +
            "        \"gdpr\": 0,\n" +
            "        \"us_privacy\": \"1---\"\n" +
            "      }\n" +
            "    },\n" +
            "    \"source\": {\n" +
            "      \"ext\": {\n" +
            "        \"omidpn\": \"applovin\",\n" +
            "        \"omidpv\": \"1.3.30-Applovin\",\n" +
            "        \"schain\": {\n" +
            "          \"complete\": 1,\n" +
            "          \"nodes\": [\n" +
            "            {\n" +
            "              \"asi\": \"applovin.com\",\n" +
            "              \"hp\": 1,\n" +
            "              \"rid\": \"40a072be40167e9d881c6745e7b712920987a5b8\",\n" +
            "              \"sid\": \"PUBLISHER_ID_PLACEHOLDER_1\"\n" +
            "            }\n" +
            "          ],\n" +
            "          \"ver\": \"1.0\"\n" +
            "        }\n" +
            "      }\n" +
            "    },\n" +
            "    \"tmax\": 1000,\n" +
            "    \"user\": {\n" +
            "      \"ext\": {\n" +
            "        \"gdpr\": 0\n" +
            "      },\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000002\"\n" +
            "    }\n" +
            "  }"

    /**
     * Interstitial sample: instl is 1 and rwdd is 0, and the impression offers two creative
     * options at once. One is a banner object sized 640 by 960 with pos 7. The other is a video
     * object sized 320 by 480 with minduration 5, maxduration 60, skipafter 5 and four accepted
     * video MIME types. Compared with the banner sample it has a much longer badv block list, and
     * its geo adds city, dma, metro and zip. Its bidfloor is 0.01 rather than 0.0001, and
     * regs.ext.ccpa is 1 with a different us_privacy string, so consumers that branch on these
     * fields take a different path than they do for the banner body. The same id-to-rid and
     * publisher-id-to-sid pairing applies as in the banner body. Whitespace and escaping follow
     * the same rules, so reformatting the text does not change its parsed meaning.
     */
    private const val interstitialBidRequest: String =
        "{\n" +
            "    \"app\": {\n" +
            "      \"bundle\": \"com.cassette.ballsgohigh\",\n" +
            "      \"cat\": [\n" +
            "        \"IAB9-30\"\n" +
            "      ],\n" +
            "      \"content\": {},\n" +
            "      \"ext\": {\n" +
            "        \"orientation_lock\": \"portrait\"\n" +
            "      },\n" +
            "      \"id\": \"APP_ID_PLACEHOLDER_2\",\n" +
            "      \"name\": \"Balls Go High\",\n" +
            "      \"publisher\": {\n" +
            "        \"ext\": {\n" +
            "          \"installed_sdk\": {\n" +
            "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
            "            \"sdk_version\": {\n" +
            "              \"major\": 11,\n" +
            "              \"micro\": 4,\n" +
            "              \"minor\": 4\n" +
            "            }\n" +
            "          }\n" +
            "        },\n" +
            "        \"id\": \"PUBLISHER_ID_PLACEHOLDER_2\",\n" +
            "        \"name\": \"VOODOO\"\n" +
            "      },\n" +
            "      \"storeurl\": \"https://play.google.com/store/apps/details?id=com.cassette.ballsgohigh\",\n" +
            "      \"ver\": \"1.8.1\"\n" +
            "    },\n" +
            "    \"at\": 1,\n" +
            "    \"badv\": [\n" +
            "      \"facebook.com\",\n" +
            "      \"lionstudios.cc\",\n" +
            "      \"peoplefun.com\",\n" +
            "      \"appquantum.com\",\n" +
            "      \"badoo.com\",\n" +
            "      \"bumble.com\",\n" +
            "      \"amanotes.com\",\n" +
            "      \"bigfishgames.com\",\n" +
            "      \"bigo.tv\",\n" +
            "      \"datinggrp.com\",\n" +
            "      \"applvn.com\",\n" +
            "      \"zexy-koimusubi.net\",\n" +
            "      \"zexy-enmusubi.net\",\n" +
            "      \"yyc.co.jp\",\n" +
            "      \"www.zoosk.com\",\n" +
            "      \"www.zodiacpsychics.com\",\n" +
            "      \"yyc.com\",\n" +
            "      \"scout.com\",\n" +
            "      \"www.richmendatingsitesapp.com\",\n" +
            "      \"www.perdate.com\",\n" +
            "      \"nowdating.io\",\n" +
            "      \"neotechland.com\",\n" +
            "      \"www.neotechland.com\",\n" +
            "      \"www.mobisummer.com\",\n" +
            "      \"www.maetimes.jp\",\n" +
            "      \"lumenapp.com\",\n" +
            "      \"www.lumenapp.com\",\n" +
            "      \"www.letstwinkle.com\",\n" +
            "      \"khedoo.com\",\n" +
            "      \"inviteandmeet.com\"\n" +
            "    ],\n" +
            "    \"bcat\": [\n" +
            "      \"IAB26-4\",\n" +
            "      \"IAB26-2\",\n" +
            "      \"IAB25-6\",\n" +
            "      \"IAB25-5\",\n" +
            "      \"IAB25-4\",\n" +
            "      \"IAB25-3\",\n" +
            "      \"IAB25-1\",\n" +
            "      \"IAB25-7\",\n" +
            "      \"IAB8-18\",\n" +
            "      \"IAB26-3\",\n" +
            "      \"IAB26-1\",\n" +
            "      \"IAB8-5\",\n" +
            "      \"IAB25-2\",\n" +
            "      \"IAB11-4\"\n" +
            "    ],\n" +
            "    \"device\": {\n" +
            "      \"carrier\": \"home\",\n" +
            "      \"connectiontype\": 2,\n" +
            "      \"devicetype\": 4,\n" +
            "      \"dnt\": 0,\n" +
            "      \"ext\": {},\n" +
            "      \"geo\": {\n" +
            "        \"city\": \"Ridgecrest\",\n" +
            "        \"country\": \"USA\",\n" +
            "        \"dma\": \"803\",\n" +
            "        \"ext\": {\n" +
            "          \"isp\": \"Indian-wells\",\n" +
            "          \"org\": \"Indian-wells\"\n" +
            "        },\n" +
            "        \"ipservice\": 3,\n" +
            "        \"lat\": 35.0,\n" +
            "        \"lon\": -117.0,\n" +
            "        \"long\": -117.0,\n" +
            "        \"metro\": \"803\",\n" +
            "        \"region\": \"ca\",\n" +
            "        \"type\": 2,\n" +
            "        \"zip\": \"93555\"\n" +
            "      },\n" +
            "      \"h\": 1520,\n" +
            "      \"hwv\": \"ocean\",\n" +
            "      \"ifa\": \"00000000-0000-0000-0000-000000000003\",\n" +
            "      \"ip\": \"203.0.113.2\",\n" +
            "      \"js\": 1,\n" +
            "      \"language\": \"en\",\n" +
            "      \"lmt\": 0,\n" +
            "      \"make\": \"motorola\",\n" +
            "      \"model\": \"moto g(7) power\",\n" +
            "      \"os\": \"Android\",\n" +
            "      \"osv\": \"10.0.0\",\n" +
            "      \"ppi\": 320,\n" +
            "      \"pxratio\": 2,\n" +
            "      \"ua\": \"Mozilla/5.0 (Linux; Android 10; moto g(7) power Build/QPOS30.52-29-12; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
            "      \"w\": 720\n" +
            "    },\n" +
            "    \"id\": \"9c1c929c2dd7c09455cdab98072eef78f12f4fcf\",\n" +
            "    \"imp\": [\n" +
            "      {\n" +
            "        \"banner\": {\n" +
            "          \"api\": [\n" +
            "            3,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"battr\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            5,\n" +
            "            8,\n" +
            "            9,\n" +
            "            14,\n" +
            "            17\n" +
            "          ],\n" +
            "          \"btype\": [\n" +
            "            1,\n" +
            "            4\n" +
            "          ],\n" +
            "          \"format\": [\n" +
            "            {\n" +
            "              \"h\": 960,\n" +
            "              \"w\": 640\n" +
            "            }\n" +
            "          ],\n" +
            "          \"h\": 960,\n" +
            "          \"id\": \"1\",\n" +
            "          \"pos\": 7,\n" +
            "          \"w\": 640\n" +
            "        },\n" +
            "        \"bidfloor\": 0.01,\n" +
            "        \"bidfloorcur\": \"USD\",\n" +
            "        \"displaymanager\": \"applovin\",\n" +
            "        \"displaymanagerver\": \"11.4.4\",\n" +
            "        \"exp\": 14400,\n" +
            "        \"ext\": {},\n" +
            "        \"id\": \"1\",\n" +
            "        \"instl\": 1,\n" +
            "        \"metric\": [\n" +
            "          {\n" +
            "            \"type\": \"session_depth_rewarded\",\n" +
            "            \"value\": 4,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_full\",\n" +
            "            \"value\": 18,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_banner\",\n" +
            "            \"value\": 126,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_medium_rectangle\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_native\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth\",\n" +
            "            \"value\": 148,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_duration\",\n" +
            "            \"value\": 133,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          }\n" +
            "        ],\n" +
            "        \"rwdd\": 0,\n" +
            "        \"secure\": 1,\n" +
            "        \"tagid\": \"9932adf82ab2d4b6:\",\n" +
            "        \"video\": {\n" +
            "          \"api\": [\n" +
            "            3,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"battr\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            5,\n" +
            "            8,\n" +
            "            9,\n" +
            "            14,\n" +
            "            17\n" +
            "          ],\n" +
            "          \"companiontype\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            3\n" +
            "          ],\n" +
            "          \"h\": 480,\n" +
            "          \"linearity\": 1,\n" +
            "          \"maxduration\": 60,\n" +
            "          \"mimes\": [\n" +
            "            \"video/mp4\",\n" +
            "            \"video/3gpp\",\n" +
            "            \"video/3gpp2\",\n" +
            "            \"video/x-m4v\"\n" +
            "          ],\n" +
            "          \"minduration\": 5,\n" +
            "          \"placement\": 5,\n" +
            "          \"playbackmethod\": [\n" +
            "            1\n" +
            "          ],\n" +
            "          \"pos\": 7,\n" +
            "          \"protocols\": [\n" +
            "            2,\n" +
            "            3,\n" +
            "            4,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"skipafter\": 5,\n" +
            "          \"skipmin\": 0,\n" +
            "          \"startdelay\": 0,\n" +
            "          \"w\": 320\n" +
            "        }\n" +
            "      }\n" +
            "    ],\n" +
            "    \"regs\": {\n" +
            "      \"ext\": {\n" +
            "        \"ccpa\": 1,\n" +
            "        \"gdpr\": 0,\n" +
            "        \"us_privacy\": \"1YN-\"\n" +
            "      }\n" +
            "    },\n" +
            "    \"source\": {\n" +
            "      \"ext\": {\n" +
            "        \"omidpn\": \"applovin\",\n" +
            "        \"omidpv\": \"1.3.30-Applovin\",\n" +
            "        \"schain\": {\n" +
            "          \"complete\": 1,\n" +
            "          \"nodes\": [\n" +
            "            {\n" +
            "              \"asi\": \"applovin.com\",\n" +
            "              \"hp\": 1,\n" +
            "              \"rid\": \"9c1c929c2dd7c09455cdab98072eef78f12f4fcf\",\n" +
            "              \"sid\": \"PUBLISHER_ID_PLACEHOLDER_2\"\n" +
            "            }\n" +
            "          ],\n" +
            "          \"ver\": \"1.0\"\n" +
            "        }\n" +
            "      }\n" +
            "    },\n" +
            "    \"tmax\": 1000,\n" +
            "    \"user\": {\n" +
            "      \"ext\": {\n" +
            "        \"gdpr\": 0\n" +
            "      },\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000004\"\n" +
            "    }\n" +
            "  }"

    /**
     * Rewarded sample: the only body with rwdd set to 1, and it also keeps instl at 1 like the
     * interstitial one. Both its banner and its video objects carry an ext whose type field reads
     * "rewarded", which the other two samples lack. Code that tells rewarded traffic apart can
     * therefore use either the top-level rwdd flag or these nested markers. The banner here is 320
     * by 480, and the video is also 320 by 480 with maxduration 30 instead of 60. The video battr
     * list adds 16 after 17, so it is not in ascending order; code comparing attribute lists
     * should not assume sorting. The protocols list is shorter than the interstitial one, with
     * three entries instead of six. The root id again reappears as the schain rid, and the
     * publisher id reappears as its sid.
     */
    private const val rewardedBidRequest: String =
        "{\n" +
            "    \"app\": {\n" +
            "      \"bundle\": \"se.maginteractive.rumble.free\",\n" +
            "      \"cat\": [\n" +
            "        \"IAB9-30\"\n" +
            "      ],\n" +
            "      \"content\": {},\n" +
            "      \"ext\": {\n" +
            "        \"orientation_lock\": \"portrait\"\n" +
            "      },\n" +
            "      \"id\": \"APP_ID_PLACEHOLDER_3\",\n" +
            "      \"name\": \"Ruzzle\",\n" +
            "      \"publisher\": {\n" +
            "        \"ext\": {\n" +
            "          \"installed_sdk\": {\n" +
            "            \"id\": \"APPLOVIN_EXCHANGE\",\n" +
            "            \"sdk_version\": {\n" +
            "              \"major\": 11,\n" +
            "              \"micro\": 3,\n" +
            "              \"minor\": 5\n" +
            "            }\n" +
            "          }\n" +
            "        },\n" +
            "        \"id\": \"PUBLISHER_ID_PLACEHOLDER_3\",\n" +
            "        \"name\": \"MAG Interactive\"\n" +
            "      },\n" +
            "      \"storeurl\": \"https://play.google.com/store/apps/details?id=se.maginteractive.rumble.free\",\n" +
            "      \"ver\": \"3.8.7\"\n" +
            "    },\n" +
            "    \"at\": 1,\n" +
            "    \"badv\": [\n" +
            "      \"zynga.com\",\n" +
            "      \"wildpandagame.com\",\n" +
            "      \"wildlifestudios.com\",\n" +
            "      \"unicostudio.co\",\n" +
            "      \"productmadness.com\",\n" +
            "      \"peoplefun.com\",\n" +
            "      \"bigo.tv\",\n" +
            "      \"lionstudios.cc\",\n" +
            "      \"badoo.com\",\n" +
            "      \"bbumgames.com\",\n" +
            "      \"dating.com\",\n" +
            "      \"getcomunix.com\",\n" +
            "      \"mobilityware.com\",\n" +
            "      \"in.parimatch.com\",\n" +
            "      \"dreamloftgames.com\",\n" +
            "      \"fiogonia.com\",\n" +
            "      \"playtika.com\",\n" +
            "      \"bumble.com\",\n" +
            "      \"fungames-forfree.com\",\n" +
            "      \"funstage.com\",\n" +
            "      \"gamecircus.com\",\n" +
            "      \"igg.com\",\n" +
            "      \"gopuff.com\",\n" +
            "      \"bigfishgames.com\",\n" +
            "      \"huuugegames.com\",\n" +
            "      \"papayagaming.com\",\n" +
            "      \"mobeegaming.com\",\n" +
            "      \"murka.com\",\n" +
            "      \"https://wakeapp.ru/?_locale=en\",\n" +
            "      \"https://cyber-z.co.jp/\"\n" +
            "    ],\n" +
            "    \"bcat\": [\n" +
            "      \"IAB26-4\",\n" +
            "      \"IAB26-2\",\n" +
            "      \"IAB25-6\",\n" +
            "      \"IAB25-5\",\n" +
            "      \"IAB25-4\",\n" +
            "      \"IAB25-3\",\n" +
            "      \"IAB25-1\",\n" +
            "      \"IAB25-7\",\n" +
            "      \"IAB8-18\",\n" +
            "      \"IAB26-3\",\n" +
            "      \"IAB26-1\",\n" +
            "      \"IAB8-5\",\n" +
            "      \"IAB25-2\",\n" +
            "      \"IAB11-4\"\n" +
            "    ],\n" +
            "    \"device\": {\n" +
            "      \"carrier\": \"tmobile\",\n" +
            "      \"connectiontype\": 2,\n" +
            "      \"devicetype\": 4,\n" +
            "      \"dnt\": 0,\n" +
            "      \"ext\": {},\n" +
            "      \"geo\": {\n" +
            "        \"city\": \"San Antonio\",\n" +
            "        \"country\": \"USA\",\n" +
            "        \"dma\": \"641\",\n" +
            "        \"ext\": {\n" +
            "          \"isp\": \"T-Mobile USA\",\n" +
            "          \"org\": \"T-Mobile USA\"\n" +
            "        },\n" +
            "        \"ipservice\": 3,\n" +
            "        \"lat\": 29.0,\n" +
            "        \"lon\": -98.0,\n" +
            "        \"long\": -98.0,\n" +
            "        \"metro\": \"641\",\n" +
            "        \"region\": \"tx\",\n" +
            "        \"type\": 2,\n" +
            "        \"zip\": \"78218\"\n" +
            "      },\n" +
            "      \"h\": 1755,\n" +
            "      \"hwv\": \"r9q\",\n" +
            "      \"ifa\": \"00000000-0000-0000-0000-000000000005\",\n" +
            "      \"ip\": \"203.0.113.3\",\n" +
            "      \"js\": 1,\n" +
            "      \"language\": \"en\",\n" +
            "      \"lmt\": 0,\n" +
            "      \"make\": \"samsung\",\n" +
            "      \"model\": \"SM-G990U\",\n" +
            "      \"os\": \"Android\",\n" +
            "      \"osv\": \"12.0.0\",\n" +
            "      \"ppi\": 360,\n" +
            "      \"pxratio\": 2.25,\n" +
            "      \"ua\": \"Mozilla/5.0 (Linux; Android 12; SM-G990U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36\",\n" +
            "      \"w\": 810\n" +
            "    },\n" +
            "    \"id\": \"f85b46182602d7772eaaf742b49ec6e9af29aa3d\",\n" +
            "    \"imp\": [\n" +
            "      {\n" +
            "        \"banner\": {\n" +
            "          \"api\": [\n" +
            "            3,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"battr\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            5,\n" +
            "            8,\n" +
            "            9,\n" +
            "            14,\n" +
            "            17\n" +
            "          ],\n" +
            "          \"btype\": [\n" +
            "            1,\n" +
            "            4\n" +
            "          ],\n" +
            "          \"ext\": {\n" +
            "            \"bannertype\": \"rewarded\"\n" +
            "          },\n" +
            "          \"format\": [\n" +
            "            {\n" +
            "              \"h\": 480,\n" +
            "              \"w\": 320\n" +
            "            }\n" +
            "          ],\n" +
            "          \"h\": 480,\n" +
            "          \"id\": \"1\",\n" +
            "          \"pos\": 7,\n" +
            "          \"w\": 320\n" +
            "        },\n" +
            "        \"bidfloor\": 0.01,\n" +
            "        \"bidfloorcur\": \"USD\",\n" +
            "        \"displaymanager\": \"applovin\",\n" +
            "        \"displaymanagerver\": \"11.5.3\",\n" +
            "        \"exp\": 14400,\n" +
            "        \"ext\": {},\n" +
            "        \"id\": \"1\",\n" +
            "        \"instl\": 1,\n" +
            "        \"metric\": [\n" +
            "          {\n" +
            "            \"type\": \"session_depth_rewarded\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_full\",\n" +
            "            \"value\": 2,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_banner\",\n" +
            "            \"value\": 17,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_medium_rectangle\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth_native\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_depth\",\n" +
            "            \"value\": 19,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          },\n" +
            "          {\n" +
            "            \"type\": \"session_duration\",\n" +
            "            \"value\": 0,\n" +
            "            \"vendor\": \"EXCHANGE\"\n" +
            "          }\n" +
            "        ],\n" +
            "        \"rwdd\": 1,\n" +
            "        \"secure\": 1,\n" +
            "        \"tagid\": \"56398b200faa52f1:\",\n" +
            "        \"video\": {\n" +
            "          \"api\": [\n" +
            "            3,\n" +
            "            5,\n" +
            "            6,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"battr\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            5,\n" +
            "            8,\n" +
            "            9,\n" +
            "            14,\n" +
            "            17,\n" +
            "            16\n" +
            "          ],\n" +
            "          \"companiontype\": [\n" +
            "            1,\n" +
            "            2,\n" +
            "            3\n" +
            "          ],\n" +
            "          \"ext\": {\n" +
            "            \"videotype\": \"rewarded\"\n" +
            "          },\n" +
            "          \"h\": 480,\n" +
            "          \"linearity\": 1,\n" +
            "          \"maxduration\": 30,\n" +
            "          \"mimes\": [\n" +
            "            \"video/mp4\",\n" +
            "            \"video/3gpp\",\n" +
            "            \"video/3gpp2\",\n" +
            "            \"video/x-m4v\"\n" +
            "          ],\n" +
            "          \"minduration\": 5,\n" +
            "          \"placement\": 5,\n" +
            "          \"playbackmethod\": [\n" +
            "            1\n" +
            "          ],\n" +
            "          \"pos\": 7,\n" +
            "          \"protocols\": [\n" +
            "            2,\n" +
            "            3,\n" +
            "            7\n" +
            "          ],\n" +
            "          \"skipafter\": 5,\n" +
            "          \"skipmin\": 0,\n" +
            "          \"startdelay\": 0,\n" +
            "          \"w\": 320\n" +
            "        }\n" +
            "      }\n" +
            "    ],\n" +
            "    \"regs\": {\n" +
            "      \"ext\": {\n" +
            "        \"ccpa\": 0,\n" +
            "        \"gdpr\": 0,\n" +
            "        \"us_privacy\": \"1---\"\n" +
            "      }\n" +
            "    },\n" +
            "    \"source\": {\n" +
            "      \"ext\": {\n" +
            "        \"omidpn\": \"applovin\",\n" +
            "        \"omidpv\": \"1.3.30-Applovin\",\n" +
            "        \"schain\": {\n" +
            "          \"complete\": 1,\n" +
            "          \"nodes\": [\n" +
            "            {\n" +
            "              \"asi\": \"applovin.com\",\n" +
            "              \"hp\": 1,\n" +
            "              \"rid\": \"f85b46182602d7772eaaf742b49ec6e9af29aa3d\",\n" +
            "              \"sid\": \"PUBLISHER_ID_PLACEHOLDER_3\"\n" +
            "            }\n" +
            "          ],\n" +
            "          \"ver\": \"1.0\"\n" +
            "        }\n" +
            "      }\n" +
            "    },\n" +
            "    \"tmax\": 1000,\n" +
            "    \"user\": {\n" +
            "      \"ext\": {\n" +
            "        \"gdpr\": 0\n" +
            "      },\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000006\"\n" +
            "    }\n" +
            "  }"

    // MREC has no sample of its own and reuses the banner request.
    public fun getHardcodedBidRequest(adFormat: AdFormatType): String = when (adFormat) {
        // The when has no else branch, so it compiles only because these four branches cover every
        // AdFormatType value. Adding a new value to AdFormatType makes this line fail to build
        // until a branch is added here, which stops a format from silently falling through. BANNER
        // gets the 320 by 50 body with instl 0, and repeated calls return the same constant string
        // each time.
        AdFormatType.BANNER -> bannerBidRequest
        // INTERSTITIAL gets the body whose single impression carries both a banner object and a
        // video object, with instl 1 and rwdd 0. Callers that need only one creative type must
        // pick it out of the impression themselves, because this lookup never trims either object.
        AdFormatType.INTERSTITIAL -> interstitialBidRequest
        // REWARDED gets the only body with rwdd 1, whose banner and video objects are each tagged
        // as rewarded in their ext blocks. Mapping a different body here would drop that flag for
        // every rewarded request built from this lookup.
        AdFormatType.REWARDED -> rewardedBidRequest
        // An MREC caller therefore receives an impression sized 320 by 50 with instl 0, exactly as
        // BANNER does. Any code that reads the imp size to tell the two formats apart will see
        // identical values for both. To give MREC its own dimensions, add a separate private
        // constant and point this branch at it, leaving the BANNER branch unchanged.
        AdFormatType.MREC -> bannerBidRequest
    }
}
