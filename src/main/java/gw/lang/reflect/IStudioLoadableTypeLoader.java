package gw.lang.reflect;

/**
 * The Studio Loader has exactly the same functionality as the IIdeLoadableTypeLoader
 * interface.
 */
public interface IStudioLoadableTypeLoader extends IIdeLoadableTypeLoader {
}
