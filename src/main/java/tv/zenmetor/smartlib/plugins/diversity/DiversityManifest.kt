/*
 * Holds steering pathways and converts them between QuickJS values and the SteeringManifest model,
 * which is reached only by reflection. fromJS reads an object with a pathways array into Pathway
 * instances. toJava builds a SteeringManifest$Pathway for each one and passes the list to the
 * model's ArrayList constructor. toJS writes the pathways back as a bare JS array in the context
 * of CoreEngine.instance.
 */
package tv.zenmetor.smartlib.plugins.diversity

import com.hippo.quickjs.android.JSArray
import com.hippo.quickjs.android.JSContext
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSString
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.smartlib.engine.CoreEngine

class DiversityManifest {

    val pathways = ArrayList<Pathway>()

    fun toJava(): Any? {
        val steeringManifest: Any?
        try {
            val pathway2 = ArrayList<Any>()
            for (i in pathways.indices) {
                // The !! turns a failed pathway conversion into an exception caught below, so one
                // bad pathway makes the whole result null rather than a partial manifest.
                val pathway: Any = pathways[i].toJava()!!
                pathway2.add(pathway)
            }
            val SteeringManifestClass =
                Class.forName("tv.zenmetor.diversity.model.SteeringManifest")
            val constructor =
                SteeringManifestClass.getDeclaredConstructor(ArrayList::class.java)
            // The model must declare a constructor whose parameter type is exactly ArrayList.
            steeringManifest = constructor.newInstance(pathway2 as ArrayList<*>)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return steeringManifest
    }

    class Pathway {
        var id: String?=null

        var baseUri: String?=null

        var priority = 0

        var businessWeight =0.0

        override fun toString(): String {
            return "Pathway{" + "id=" + id + ", baseUri=" + baseUri + ", priority=" + priority + ", businessWeight=" + businessWeight + '}'
        }

        /**
         * Writes the same four property names that fromJS reads back.
         */
        fun toJS(): JSValue{
            val jsContext: JSContext = CoreEngine.instance.jsContext
            val jsBP = jsContext.createJSObject()

            jsBP.setProperty("id", jsContext.createJSString(this.id))
            jsBP.setProperty("baseUri", jsContext.createJSString(this.baseUri))
            jsBP.setProperty("priority", jsContext.createJSNumber(this.priority))
            jsBP.setProperty("businessWeight", jsContext.createJSNumber(this.businessWeight))

            return jsBP
        }

        fun toJava(): Any?{

            try
            {
                val classPathway = Class.forName("tv.zenmetor.diversity.model.SteeringManifest\$Pathway")
                // Needs a no-argument constructor and fields named id, baseUri, priority and
                // businessWeight; any reflection failure is printed and yields null.
                val pathway = classPathway.getDeclaredConstructor().newInstance()

                classPathway.getDeclaredField("id").set(pathway, this.id)
                classPathway.getDeclaredField("baseUri").set(pathway, this.baseUri)
                classPathway.getDeclaredField("priority").set(pathway, this.priority)
                classPathway.getDeclaredField("businessWeight").set(pathway, this.businessWeight)

                return pathway
            }
            catch (e:Exception){
                e.printStackTrace()
            }

            return null
        }

        companion object {
            fun fromJS(pathway: JSValue): Pathway{
                val p = Pathway()
                val pathwayObj = pathway.cast(JSObject::class.java)
                p.id = pathwayObj.getProperty("id").cast(JSString::class.java).string

                p.baseUri = pathwayObj.getProperty("baseUri").cast(JSString::class.java).string
                p.priority = pathwayObj.getProperty("priority").cast(JSNumber::class.java).int
                p.businessWeight = pathwayObj.getProperty("businessWeight").cast(JSNumber::class.java).double
                return p
            }
        }


    }

    fun toJS(): JSValue {
        val jsContext: JSContext = CoreEngine.instance.jsContext
        // Returns an array, not an object with a pathways property, so this result is not the
        // shape fromJS reads. Each element repeats the properties of Pathway.toJS.
        val jsPathways = jsContext.createJSArray();

        for(i in 0 until pathways.size){
            val pathway = pathways.get(i)
            val jsPathway = jsContext.createJSObject()
            jsPathway.setProperty("id", jsContext.createJSString(pathway.id))
            jsPathway.setProperty("baseUri", jsContext.createJSString(pathway.baseUri))
            jsPathway.setProperty("priority", jsContext.createJSNumber(pathway.priority))
            jsPathway.setProperty("businessWeight", jsContext.createJSNumber(pathway.businessWeight))
            // Setting elements by index keeps the list order.
            jsPathways.setProperty(i,jsPathway)
        }
        return jsPathways
    }

    override fun toString(): String {
        return "DiversityManifest[$pathways]"
    }

    companion object {
        fun fromJS(manifest: JSValue): DiversityManifest {
            val diversityManifest = DiversityManifest()
            val manifestObj = manifest.cast(JSObject::class.java)
            // The array's length fixes how many pathways are read; an empty array yields a
            // manifest with no pathways.
            val pathways = manifestObj.getProperty("pathways").cast(JSArray::class.java)
            val length = pathways.length
            for (i in 0 until length) {
                val pathway = pathways.getProperty(i).cast(JSObject::class.java)
                diversityManifest.pathways.add(Pathway.fromJS(pathway))
            }
            return diversityManifest
        }
    }
}
