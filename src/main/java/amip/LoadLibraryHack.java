package amip;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LoadLibraryHack {

    public static void loadLibrary(Class withCL, String path) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // Calls the package-private static ClassLoader.loadLibrary(Class, File) of JDK 15 and later,
        // hence setAccessible and the null receiver. The file at path is loaded for withCL's class loader.
        Method loadLibraryInternalMethod = ClassLoader.class.getDeclaredMethod("loadLibrary",
                Class.class, File.class);

        loadLibraryInternalMethod.setAccessible(true);

        loadLibraryInternalMethod.invoke(null, withCL, new File(path));

    }

    public static String getClassDir(Object obj) {
        String objectClassName = obj.getClass().getCanonicalName(); //get the object name
        // e.g. amip.DDEWrapperLoader becomes /amip/DDEWrapperLoader.class.
        String slashifiedClassName = "/" + objectClassName.replaceAll("\\.", "/") + ".class"; //convert to /foo/bar/Class.class format
        URL r = obj.getClass().getResource(slashifiedClassName); //locate the class file
        // Worked example: "jar:file:/C:/x/app.jar!/amip/DDEWrapperLoader.class" loses both
        // prefixes, is cut at "!" to "C:/x/app.jar", and on Windows becomes "C:\x\app.jar".
        String pathToClass = r.toExternalForm(); //get the file
        pathToClass = pathToClass.replace("jar:", ""); //strip the jar URL prefix
        pathToClass = pathToClass.replace("file:/", File.separatorChar == '/' ? "/" : ""); //strip the file URL prefix, keeping a Unix root slash
        int wasInJar = pathToClass.indexOf("!"); //where the jar file data starts
        if (wasInJar != -1) { //we were in a jar
            pathToClass = pathToClass.substring(0, wasInJar); //get rid of className
        }
        pathToClass = URLDecoder.decode(pathToClass.replace("+", "%2B"), StandardCharsets.UTF_8); //decode URL escapes such as %20, keeping a plain +
        pathToClass = pathToClass.replace('/', File.separatorChar); //convert separators if needed
        File classDir = new File(pathToClass).getParentFile(); //directory holding the class or jar
        // With the example above this gives "C:\x\", the jar's folder plus a trailing separator.
        String dirName = classDir + File.separator;
        return dirName; //send it on back
    }
}
