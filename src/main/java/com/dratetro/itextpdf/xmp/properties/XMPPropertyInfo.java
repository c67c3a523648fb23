package com.dratetro.itextpdf.xmp.properties;

import com.itextpdf.xmp.options.PropertyOptions;

/***********************************************************************************************************************
 * Purpose: A property item contains all the properties of an property, inclusive namespace and path to the property.
 ***********************************************************************************************************************
 */
public interface XMPPropertyInfo extends XMPProperty {

    /***********************************************************************************************************************
     * Purpose: Returns the namespace of the property.
     * 
     * @return The namespace of the property.
     **********************************************************************************************************************/
    public String getNamespace();

    /***********************************************************************************************************************
     * Purpose: Returns the path of the property.
     * 
     * @return The path of the property
     **********************************************************************************************************************/
    public String getPath();

    /* (non-Javadoc)
     * @see com.dratetro.itextpdf.xmp.properties.XMPProperty#getValue()
     */
    @Override
    public String getValue();

    /* (non-Javadoc)
     * @see com.dratetro.itextpdf.xmp.properties.XMPProperty#getOptions()
     */
    @Override
    PropertyOptions getOptions();

}
