// Stand-in for Dynasty Salary's SalaryTrigger: the salary triggers that the mod's default configurations name.
package com.norralor.salary.job;

public enum SalaryTrigger {
    VENTE_POTION, VENTE_MARECHAL, VENTE_ARMURE, VENTE_ARME, VENTE_LIVRE, VENTE_POISSON, VENTE_PATISSERIE,
    VENTE_RECOLTE, VENTE_LAINE, VENTE_BOIS, VENTE_MENUISERIE, VENTE_MINERAI, VENTE_AUTRE
}
