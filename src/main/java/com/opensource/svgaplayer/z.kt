/*
 * Turns an SVG-style path string into an android.graphics.Path, caching the result so the string
 * is parsed only once per instance. The public a(Path) splits the string on command letters,
 * remembers the last letter seen, and passes each run of numbers to the private a with that
 * letter. The private a fills up to six floats and applies the matching absolute or relative Path
 * call, updating endPos so that H, V and relative moves continue from where the previous command
 * ended.
 */
package com.opensource.svgaplayer

import android.graphics.Path
import java.util.StringTokenizer

class z constructor(originValue: String) {
    @JvmField
    val a: String = if (originValue.contains(",")) originValue.replace(",", " ") else originValue
    @JvmField
    var b: Path? = null

    private var endPos: B = B(0f, 0f, 0f)

    fun a(toPath: Path) {
        if (b != null) {
            toPath.set(b!!)
            return
        }
        val path = Path()
        var lastCmd: String = ""
        // With returnDelims set to true, each command letter comes back as its own token. For
        // example, "M10 20L30 40" yields "M", "10 20", "L" and "30 40", and each number run is
        // drawn with the letter before it.
        val tokenStringizer = StringTokenizer(a, "MLHVCSQRAZmlhvcsqraz", true)
        while (tokenStringizer.hasMoreTokens()) {
            val token = tokenStringizer.nextToken()
            if (token.isNotEmpty()) {
                // A.a() holds the recognised command letters
                if (A.a().contains(token)) {
                    lastCmd = token
                    if (lastCmd == "Z" || lastCmd == "z") {
                        // Z and z take no numbers, so the path is closed as soon as the letter is
                        // seen, with an empty tokenizer.
                        a(path, lastCmd, StringTokenizer("", ""))
                    }
                } else {
                    a(path, lastCmd, StringTokenizer(token, " "))
                }
            }
        }
        b = path
        toPath.set(path)
    }

    /**
     * Numbers beyond the sixth are ignored, and missing ones stay 0. For example, "h" with "5"
     * calls rLineTo(5, 0) and adds 5 to endPos.b().
     */
    private fun a(path: Path, command: String, params: StringTokenizer) {
        var float0: Float = 0f
        var float1: Float = 0f
        var float2: Float = 0f
        var float3: Float = 0f
        var float4: Float = 0f
        var float5: Float = 0f
        try {
            var p = 0
            while (params.hasMoreTokens()) {
                val token = params.nextToken()
                if (token.isNotEmpty()) {
                    if (p == 0) {
                        float0 = token.toFloat()
                    }
                    if (p == 1) {
                        float1 = token.toFloat()
                    }
                    if (p == 2) {
                        float2 = token.toFloat()
                    }
                    if (p == 3) {
                        float3 = token.toFloat()
                    }
                    if (p == 4) {
                        float4 = token.toFloat()
                    }
                    if (p == 5) {
                        float5 = token.toFloat()
                    }
                    p++
                }
            }
        } catch (e: Exception) {
            // a malformed number keeps the values parsed so far
        }
        // Only the M, L, C, Q, H, V and Z families change the path or endPos here.
        if (command == "M") {
            path.moveTo(float0, float1)
            endPos = B(float0, float1, 0f)
        } else if (command == "m") {
            path.rMoveTo(float0, float1)
            endPos = B(endPos.b() + float0, endPos.c() + float1, 0f)
        }
        if (command == "L") {
            path.lineTo(float0, float1)
            endPos = B(float0, float1, 0f)
        } else if (command == "l") {
            path.rLineTo(float0, float1)
            endPos = B(endPos.b() + float0, endPos.c() + float1, 0f)
        }
        if (command == "C") {
            path.cubicTo(float0, float1, float2, float3, float4, float5)
            endPos = B(float4, float5, 0f)
        } else if (command == "c") {
            path.rCubicTo(float0, float1, float2, float3, float4, float5)
            endPos = B(endPos.b() + float4, endPos.c() + float5, 0f)
        }
        if (command == "Q") {
            path.quadTo(float0, float1, float2, float3)
            endPos = B(float2, float3, 0f)
        } else if (command == "q") {
            path.rQuadTo(float0, float1, float2, float3)
            endPos = B(endPos.b() + float2, endPos.c() + float3, 0f)
        }
        if (command == "H") {
            // H keeps endPos.c() as its second coordinate, so after M10 20 followed by H50 the
            // line runs to (50, 20).
            path.lineTo(float0, endPos.c())
            endPos = B(float0, endPos.c(), 0f)
        } else if (command == "h") {
            path.rLineTo(float0, 0f)
            endPos = B(endPos.b() + float0, endPos.c(), 0f)
        }
        if (command == "V") {
            path.lineTo(endPos.b(), float0)
            endPos = B(endPos.b(), float0, 0f)
        } else if (command == "v") {
            path.rLineTo(0f, float0)
            endPos = B(endPos.b(), endPos.c() + float0, 0f)
        }
        if (command == "Z") {
            path.close()
        } else if (command == "z") {
            path.close()
        }
    }
}
