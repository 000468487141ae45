package Siteview.BusinessLogic;

import clr.System.StringStaticWrapper;

import system.Collections.ICollection;
import system.Collections.IEnumerator;

public class BllMdrFactory
{
    private BllMdrFactory()
    {
    }

    /**
     * One business object for a whole group: a copy of the member named strBaseName (else the
     * first member) under that name, holding every member's fields, each field once. Null for no
     * members.
     */
    public static BusinessObjectDef CombineBusinessObjectDefs(String strBaseName, ICollection colDefs)
    {
        BusinessObjectDef baseDef = null;
        IEnumerator it = colDefs.GetEnumerator();
        while (it.MoveNext())
        {
            BusinessObjectDef def = (BusinessObjectDef) it.get_Current();
            if ((baseDef == null) || (StringStaticWrapper.Compare(def.get_Name(), strBaseName, true) == 0))
            {
                baseDef = def;
            }
        }
        if (baseDef == null)
        {
            return null;
        }
        BusinessObjectDef combined = (BusinessObjectDef) baseDef.CloneForEdit();
        combined.set_Name(strBaseName);
        it = colDefs.GetEnumerator();
        while (it.MoveNext())
        {
            IEnumerator itFields = ((BusinessObjectDef) it.get_Current()).get_Fields().GetEnumerator();
            while (itFields.MoveNext())
            {
                Field field = (Field) itFields.get_Current();
                if (combined.GetFieldOrSubfield(field.get_Name()) == null)
                {
                    combined.AddField((Field) field.CloneForEdit());
                }
            }
        }
        return combined;
    }
}
