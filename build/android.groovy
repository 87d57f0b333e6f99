// Build step for Maven (phase generate-sources): puts the Android libraries (AARs) on the class paths and
// compiles the app's resources with Debian's aapt, as the Android Gradle plugin would.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def resDirs = []
def extraPackages = []

// Java 7 class files without stack map frames (shrunk for Android) are marked Java 6, so the JVM's old verifier takes them.
def patchClass = { byte[] b ->
    if (b.length < 10 || (b[6] & 0xff) != 0 || (b[7] & 0xff) != 51) return b
    def cpCount = ((b[8] & 0xff) << 8) | (b[9] & 0xff)
    int pos = 10
    for (int i = 1; i < cpCount; i++) {
        int tag = b[pos] & 0xff
        switch (tag) {
            case 1:
                int len = ((b[pos + 1] & 0xff) << 8) | (b[pos + 2] & 0xff)
                if (new String(b, pos + 3, len, 'UTF-8') == 'StackMapTable') return b
                pos += 3 + len; break
            case [3, 4]: pos += 5; break
            case [5, 6]: pos += 9; i++; break
            case [7, 8, 19, 20]: pos += 3; break
            case [9, 10, 11, 12, 17]: pos += 5; break
            case [15, 16, 18]: return b
            default: return b
        }
    }
    b[7] = (byte) 50
    return b
}

def unpackJar = { ZipFile zip, ZipOutputStream out, Set seen ->
    zip.entries().each { ZipEntry e ->
        if (e.directory || !seen.add(e.name)) return
        byte[] data = zip.getInputStream(e).bytes
        if (e.name.endsWith('.class')) data = patchClass(data)
        out.putNextEntry(new ZipEntry(e.name)); out.write(data); out.closeEntry()
    }
}

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'
handler.language = 'java'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def classesJar = new File(dir, 'merged-classes.jar')
    if (!classesJar.exists()) {
        dir.mkdirs()
        def aar = new ZipFile(a.file)
        aar.entries().each { ZipEntry e ->
            if (e.directory) return
            def f = new File(dir, e.name)
            f.parentFile.mkdirs()
            f.bytes = aar.getInputStream(e).bytes
        }
        aar.close()
        def jars = [new File(dir, 'classes.jar')] + ((new File(dir, 'libs').listFiles() ?: []) as List).findAll { it.name.endsWith('.jar') }
        def out = new ZipOutputStream(new FileOutputStream(classesJar))
        def seen = [] as Set
        jars.findAll { it.exists() }.each { j -> def z = new ZipFile(j); unpackJar(z, out, seen); z.close() }
        out.close()
        // Debian's aapt (v1) reads neither the <id name=".."/> shorthand nor the API-31 attribute android:lStar.
        if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        .replace('android:lStar', 'android_lStar')
                if (f.name == 'values.xml' && fixed.contains('android_lStar') && !fixed.contains('format="float" name="android_lStar"'))
                    fixed = fixed.replaceFirst('<resources([^>]*)>', '<resources$1><attr format="float" name="android_lStar"/>')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    a.file = classesJar
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rTxt = new File(dir, 'R.txt')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (rTxt.exists() && rTxt.length() > 0 && manifest.exists()) {
        def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
        // com.alipay.sdk.R is kept by hand in src/main/java with fixed ids.
        if (pkg != 'com.alipay.sdk' && !extraPackages.contains(pkg)) extraPackages << pkg
    }
}

// Resources: one resource package for Robolectric, and the libraries' R classes.
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', rDir.path, '--output-text-symbols', target.path, '-F', new File(target, 'resources.ap_').path,
        '--extra-packages', extraPackages.join(':')]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
// The app's R is kept by hand in src/main/java with fixed ids (pinned in res/values/public.xml).
new File(rDir, 'cn/lormenia/datarecovery/R.java').delete()
