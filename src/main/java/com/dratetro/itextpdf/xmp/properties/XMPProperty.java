package com.dratetro.itextpdf.xmp.properties;

import com.itextpdf.xmp.options.PropertyOptions;

/***********************************************************************************************************************
 * Purpose: This is a simple bean containing the information about a property.
 ***********************************************************************************************************************
 */
public interface XMPProperty {
    /***********************************************************************************************************************
     * Purpose: Returns the String value of the property.
     * 
     * @return The String value of the property or <code>null</code> if it is an array or structure.
     **********************************************************************************************************************/
    public String getValue();

    /***********************************************************************************************************************
     * Purpose: Returns the option value for the property.
     * 
     * @return The option object to the property.
     **********************************************************************************************************************/
    PropertyOptions getOptions();

    /***********************************************************************************************************************
     * Purpose: Returns the language of property if one is available or <code>null</code>.
     * 
     * @return The language for properties or <code>null</code> if not available.
     **********************************************************************************************************************/
    public String getLanguage();

}
